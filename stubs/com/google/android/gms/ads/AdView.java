// Stand-in for Google Mobile Ads (AdMob): com.google.android.gms.ads.AdView, a banner ad view usable in
// layouts (<com.google.android.gms.ads.AdView>). See BaseAdView: no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
