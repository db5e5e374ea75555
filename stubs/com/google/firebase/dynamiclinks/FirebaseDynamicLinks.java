// Stand-in for Firebase Dynamic Links: com.google.firebase.dynamiclinks.FirebaseDynamicLinks. No link
// service is reachable, so only long dynamic links are read: an intent whose data is a
// https://<domain>.page.link/ (or .app.goo.gl) URL with a "link" parameter gives that deep link;
// any other intent (and a short link, which needs the service) gives null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> done = new TaskCompletionSource<>();
        Uri data = intent == null ? null : intent.getData();
        String host = data == null || !data.isHierarchical() ? null : data.getHost();
        String link = host != null && (host.endsWith(".page.link") || host.endsWith(".app.goo.gl")) ? data.getQueryParameter("link") : null;
        done.setResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link), System.currentTimeMillis()));
        return done.getTask();
    }
}
