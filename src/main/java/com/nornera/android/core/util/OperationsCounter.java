package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is used as a tool to wait for multiple operations (sequential or concurrent) to finish.
 * The users need to signal when it finishes processing an operation
 */
public abstract class OperationsCounter
{

    private AtomicInteger remainingOperations;

    protected OperationsCounter()
    {
    }

    /**
     * setAmountOfOperations must be called first. onOperationsFinished fires once, on the thread
     * whose call brings the count exactly to 0. Later calls go negative without firing.
     */
    public void finishOperation()
    {
        if (this.remainingOperations.decrementAndGet() == 0)
        {
            onOperationsFinished();
        }
    }

    protected abstract void onOperationsFinished();

    /**
     * An amount of 0 never fires, because the first decrement yields -1.
     */
    public void setAmountOfOperations(int amountOfOperations)
    {
        this.remainingOperations = new AtomicInteger(amountOfOperations);
    }
}
