/*
 * Helper for viewability decisions: a view that is not an AdContentView counts as playing, a
 * playing view's factor comes from ViewabilityUtils while others get 1, and the duration check is
 * inclusive, so 1000 against a threshold of 1000 passes.
 */
package com.nornera.android.ads.internal;

import android.view.View;

import com.nornera.android.ads.core.AdContentView;

class ViewabilityChecker {
    ViewabilityChecker() {
    }

    int getViewabilityFactor(View view, int measuredVisibleArea) {
        return this.isViewPlayingAd(view)?ViewabilityUtils.getViewabilityFactor(view, measuredVisibleArea):1;
    }

    protected boolean isViewPlayingAd(View view) {
        return view instanceof AdContentView ?((AdContentView)view).isAdPlaying():true;
    }

    boolean hasMinimumDuration(long accumulatedTime, int viewableDurationThreshold) {
        return accumulatedTime >= viewableDurationThreshold;
    }
}
