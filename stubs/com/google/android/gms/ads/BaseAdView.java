// Stand-in for Google Mobile Ads (AdMob): com.google.android.gms.ads.BaseAdView, the common part of
// AdView and NativeExpressAdView. There is no ad network: the view stays empty (no ad is ever shown) and
// each loadAd ends, on the main thread, with onAdFailedToLoad(ERROR_CODE_NO_FILL), or
// ERROR_CODE_INVALID_REQUEST when the ad size or unit id is missing. In a layout, the ad size and unit id
// may come from attributes named adSize ("BANNER", "SMART_BANNER", ... or "width,height") and adUnitId.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    BaseAdView(Context context) {
        super(context);
    }

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if ("adSize".equals(name) && value != null) {
                adSize = parseAdSize(value);
            } else if ("adUnitId".equals(name) && value != null) {
                int res = attrs.getAttributeResourceValue(i, 0);
                adUnitId = res != 0 ? context.getString(res) : value;
            }
        }
    }

    private static AdSize parseAdSize(String value) {
        switch (value) {
            case "BANNER": return AdSize.BANNER;
            case "LARGE_BANNER": return AdSize.LARGE_BANNER;
            case "MEDIUM_RECTANGLE": return AdSize.MEDIUM_RECTANGLE;
            case "FULL_BANNER": return AdSize.FULL_BANNER;
            case "LEADERBOARD": return AdSize.LEADERBOARD;
            case "SMART_BANNER": return AdSize.SMART_BANNER;
            default:
                String[] parts = value.split(",");
                if (parts.length != 2) throw new IllegalArgumentException("Could not parse XML attribute \"adSize\": " + value);
                int width = "FULL_WIDTH".equals(parts[0].trim()) ? -1 : Integer.parseInt(parts[0].trim());
                int height = "AUTO_HEIGHT".equals(parts[1].trim()) ? -2 : Integer.parseInt(parts[1].trim());
                return new AdSize(width, height);
        }
    }

    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) throw new IllegalStateException("The ad size can only be set once on AdView.");
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) return;
        final int errorCode = adSize == null || adUnitId == null
                ? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.ERROR_CODE_NO_FILL;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }

    /** Empty until an ad is shown, which never happens: wrap_content measures 0. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
