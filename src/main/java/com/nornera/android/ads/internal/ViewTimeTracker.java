/*
 * Measures how long an ad's view stays visible, using SystemClock.elapsedRealtime for interval
 * lengths and the TimeProvider for wall-clock stamps. resume opens a visible interval and pause
 * closes it, adding its length to accumulatedTime; start separately stamps the view start and
 * starts the ViewabilityTracker once. Visibility changes go to the ViewabilityMonitor listener.
 * The config supplies the required view times and the viewable duration threshold, with fixed
 * defaults when it is null, and release drops the ad and the viewability tracker.
 */
package com.nornera.android.ads.internal;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.util.time.TimeProvider;

public class ViewTimeTracker
{

    private AdModel ad;

    private long viewStartWallTime;
    private long startWallTime;

    private long lastResumeElapsedTime;
    private long accumulatedTime;
    private long startElapsedTime;
    private long totalDuration;
    private boolean started;
    private boolean reportedEnd;

    private ViewabilityTracker viewabilityTracker;
    private AdsConfigModel config;
    private TimeProvider timeProvider;

    private ViewabilityMonitor.Listener listener;

    ViewTimeTracker( AdModel ad, AdsConfigModel config, TimeProvider timeProvider, ViewabilityMonitor.Listener listener )
    {
        this.ad = ad;
        viewStartWallTime = lastResumeElapsedTime = startWallTime = accumulatedTime = totalDuration = 0;
        started = false;
        reportedEnd = false;
        this.viewabilityTracker = new ViewabilityTracker( ad );
        this.config = config;
        this.timeProvider = timeProvider;
        this.listener = listener;
    }

    public AdModel getAd()
    {
        return ad;
    }

    public long getViewStartWallTime()
    {
        return viewStartWallTime;
    }

    public long getStartWallTime()
    {
        return startWallTime;
    }

    public long getAccumulatedTimeMillis()
    {
        return accumulatedTime;
    }

    public long getTotalDuration()
    {
        return totalDuration;
    }

    int getViewableDurationThreshold()
    {
        return config == null ? 0 : config.getViewableDurationThreshold();
    }

    /**
     * With no config, video ads need 2000 and other ads 1000; a null ad is treated like a
     * non-video ad.
     */
    int getRequiredViewTime()
    {
        if ( ad == null )
        {
            return config != null ? config.getRequiredViewTime() : 1000;
        }

        if ( this.ad.isVideo() )
        {
            return config == null ? 2000 : config.getRequiredVideoViewTime();
        }
        else
        {
            return config != null ? config.getRequiredViewTime() : 1000;
        }
    }


    void start( Context context )
    {
        // Only the first call has an effect, and after release the null viewabilityTracker blocks
        // it.
        if ( !started && viewabilityTracker != null )
        {
            viewStartWallTime = timeProvider.currentTimeMillis();
            viewabilityTracker.start( context );
            started = true;
            if ( this.listener != null )
            {
                this.listener.onStarted();
            }
        }
    }

    protected void reportImpression( Context context )
    {
        //only shows impression if the ad was set and the context is valid
        if ( this.ad != null )
        {
            if ( context != null )
            {
                AdsDependencies.getAdsComponent().reportImpression( ad, this );
            }
        }
    }

    long getAccumulatedTime()
    {
        return accumulatedTime;
    }

    void resume()
    {
        long timeMillis = SystemClock.elapsedRealtime();
        // A positive value means an interval is already open, so a second resume adds the time
        // since the previous one and restarts the interval; a resume at 10000 then one at 10400
        // adds 400 and the interval now starts at 10400.
        if ( lastResumeElapsedTime > 0 )
        {
            long delta = timeMillis - lastResumeElapsedTime;
            accumulatedTime += delta;
        }
        else
        {
            // Visible is reported only when no interval was open; setting reportedEnd keeps the
            // fallback in pause from sending an extra false.
            if ( listener != null )
            {
                listener.onViewStateChanged( true );
            }
            reportedEnd = true;
        }
        // Start stamps are taken once, by the first resume or startIfNeeded, and totalDuration is
        // measured from them.
        if ( startElapsedTime == 0 )
        {
            startWallTime = timeProvider.currentTimeMillis();
            startElapsedTime = SystemClock.elapsedRealtime();
        }
        lastResumeElapsedTime = timeMillis;
    }

    void startIfNeeded()
    {
        if ( startElapsedTime == 0 )
        {
            startWallTime = timeProvider.currentTimeMillis();
            startElapsedTime = SystemClock.elapsedRealtime();
        }
    }

    protected void pause()
    {
        long now = SystemClock.elapsedRealtime();
        // Closes an open interval: started at 9000, resumed at 10000 and paused at 12500 adds 2500
        // to accumulatedTime and sets totalDuration to 3500.
        if ( lastResumeElapsedTime > 0 )
        {
            long delta = now - lastResumeElapsedTime;
            accumulatedTime += delta;
            totalDuration = now - startElapsedTime;
            if ( listener != null )
            {
                listener.onViewStateChanged( false );
            }
        }

        lastResumeElapsedTime = 0;
        if ( !started )
        { //way to track time when a view was created, but not yet started
            accumulatedTime = 0;
        }
        // Sends a single not-visible state when pause arrives before any resume.
        if ( !reportedEnd )
        {
            if ( listener != null )
            {
                listener.onViewStateChanged( false );
            }
            reportedEnd = true;
        }
    }

    public boolean isStarted()
    {
        return started;
    }

    public void release()
    {
        ad = null;
        viewabilityTracker = null;
    }

}
