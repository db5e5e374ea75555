/*
 * Holds two values of arbitrary types in a serializable pair whose fields are set once and
 * compared by value.
 */
package com.nornera.android.core.util;

import java.io.Serializable;

/**
 * Container class for pairs.
 */
public class Pair<F, S> implements Serializable
{
    private F first;
    private S second;

    /**
     * Constructor
     */
    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Gets first item.
     *
     * @return First item.
     */
    public F getFirst()
    {
        return this.first;
    }

    /**
     * Gets second item.
     *
     * @return Second item.
     */
    public S getSecond()
    {
        return this.second;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Pair))
        {
            return false;
        }

        Pair other = (Pair)o;
        // Both components are compared with equals; the raw cast lets pairs with different type
        // arguments be equal when their values are.
        return other.first.equals(this.first) && other.second.equals(this.second);
    }

    @Override
    public int hashCode()
    {
        // Summing is order-insensitive, so Pair(a, b) and Pair(b, a) share a hash code while still
        // being unequal.
        return first.hashCode() + second.hashCode();
    }
}
