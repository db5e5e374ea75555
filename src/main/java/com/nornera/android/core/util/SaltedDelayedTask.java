package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A salted delayed task is a task that is delayed by a random period of time.
 * This task takes into consideration the debug flag and uses a shorter delay if in debug mode.
 * Errors thrown while running are passed to {@link #onError(Throwable)}.
 */
public abstract class SaltedDelayedTask extends InvalidatableRunnable
{

    static final String TAG = Logger.makeTag(SaltedDelayedTask.class);

    /**
     * Static, so one setting applies to every task.
     */
    private static AtomicBoolean debugEnabled = new AtomicBoolean(false);

    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled.set(enabled);
    }

    protected abstract void runDelayed();

    /**
     * Everything thrown, including Errors, goes to onError and never reaches the pool.
     */
    @Override
    public void invalidatableRun()
    {
        try
        {
            runDelayed();
        } catch (Throwable throwable)
        {
            onError(throwable);
        }

    }

    protected SaltedDelayedTask()
    {
    }

    /**
     * The delay is initial plus a uniform 0..delta seconds, both ends included: 20 to 30 s
     * normally, 2 to 4 s with debug enabled.
     */
    public void start(String tag)
    {
        int delta = debugEnabled.get() ? 2 : 10;
        int initial = debugEnabled.get() ? 2 : 20;
        long time = initial + new Random().nextInt(delta + 1);
        if (Environment.isCommunicationDebug())
        {
            Log.i(TAG, "Scheduling task " + tag + " in " + time + " seconds");
        }
        ThreadPool.executeAt(this, time, TimeUnit.SECONDS);
    }

    protected abstract void onError(Throwable throwable);
}
