// Stand-in for Firebase Dynamic Links: com.google.firebase.dynamiclinks.PendingDynamicLinkData, the deep
// link carried by a dynamic link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;
    private final long clickTimestamp;

    PendingDynamicLinkData(Uri link, long clickTimestamp) {
        this.link = link;
        this.clickTimestamp = clickTimestamp;
    }

    public Uri getLink() {
        return link;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
