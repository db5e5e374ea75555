// Stand-in for Google Mobile Ads (AdMob): com.google.android.gms.ads.NativeExpressAdView, usable in
// layouts and from code. See BaseAdView: no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
