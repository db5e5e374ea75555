package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Base class for long running operations.
 */
public abstract class Operation
{

    /**
     * Bound to the main looper, so post and getHandler deliver on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private volatile boolean stopped;

    protected Operation()
    {
    }

    /**
     * Executes the operation in a separate thread.
     */
    public final void start()
    {
        // Set before the task is queued, so isStarted can be true before onStart has run.
        started = true;
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                onStart();
            }
        });
    }

    /**
     * Signals this operation has stopped and triggers the subclassed {@link #onStop()} method, to allow for ending the operation properly.
     */
    public final void stop()
    {
        // onStop runs on the thread calling stop. Nothing here interrupts onStart; subclasses must
        // check isStopped.
        stopped = true;
        onStop();
    }

    /**
     * Method meant to start the processing of the operation.
     * This will be executed on a background thread.
     */
    public abstract void onStart();

    /**
     * Override this to receive a signal that this operation has stopped.
     */
    protected void onStop()
    {
    }

    /**
     * Returns if the operation has started executing.
     *
     * @return true if the operation has started executing
     */
    public boolean isStarted()
    {
        return this.started;
    }

    /**
     * Returns if this operation has stopped.
     *
     * @return true if the operation has stopped.
     */
    public boolean isStopped(){
        return this.stopped;
    }

    protected Handler getHandler()
    {
        return this.handler;
    }

    protected void post(Runnable runnable)
    {
        handler.post(runnable);
    }



}
