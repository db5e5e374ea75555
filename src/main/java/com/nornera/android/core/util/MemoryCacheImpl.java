/*
 * Keeps bitmaps in an LRU cache weighed in bytes and empties it after a stretch without use. put
 * and get both stamp lastAccessTime; the first put after a clear arms a delayed check on a
 * MessageHandler, and the cleanupScheduled flag keeps at most one check pending. The check repeats
 * every four minutes until more than two minutes have passed since the last access, then evicts
 * everything and lowers the flag so the next put arms it again.
 */
package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Memory based bitmap cache.
 */
public class MemoryCacheImpl implements MemoryCache
{
    private static final String TAG = Logger.makeTag(MemoryCache.class);
    /**
     * Static and read only inside calculateCacheSize, so setMaxMemorySize affects caches
     * constructed after the call.
     */
    private static int memorySizePercent = 7;
    private LruCache<String, Bitmap> cache;
    /**
     * Null until the first put or get; the cleanup runnable does nothing while it is null.
     */
    private Long lastAccessTime;
    private AtomicBoolean cleanupScheduled;

    private MessageHandler handler;

    public MemoryCacheImpl(Context context)
    {
        try
        {
            this.cache = new BitmapLruCache(context);
            this.cleanupScheduled = new AtomicBoolean();
            this.handler = new MessageHandler("InLocoMemoryCache");
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Pushes bitmap into memory.
     *
     * @param key Bitmap's key on cache storage.
     * @param value Stored bitmap.
     */
    @Override
    public Bitmap put(String key, Bitmap value)
    {
        lastAccessTime = SystemClock.elapsedRealtime();

        // Only the caller that flips the flag from false to true schedules a check, so concurrent
        // puts never queue two.
        if (cleanupScheduled.compareAndSet(false, true))
        {
           scheduleCleanup();
        }

        if(cache != null)
        {
            return cache.put(key, value);
        }
        return null;
    }

    /**
     * Gets bitmap from cache.
     *
     * @param key Bitmap cache key.
     * @return Bitmap or null if no bitmap found.
     */
    @Override
    public Bitmap get(String key)
    {
        lastAccessTime = SystemClock.elapsedRealtime();

        if(cache != null)
        {
            return cache.get(key);
        }
        return null;
    }


    private void scheduleCleanup()
    {
        final long period = 4 * 60 * 1000L;
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (lastAccessTime != null)
                {
                    long timeSinceLastAccess = SystemClock.elapsedRealtime() - lastAccessTime;
                    long maxTime = 2 * 60 * 1000L;

                    // The flag is true while a check is pending. Idle more than 2 minutes: the
                    // expected value is true, the swap succeeds, the flag drops to false and the
                    // cache is cleared. Otherwise the expected value is false, the swap fails and
                    // the check is posted again after another 4 minutes.
                    if (cleanupScheduled.compareAndSet(timeSinceLastAccess > maxTime, false))
                    {
                        clear();
                    }
                    else
                    {
                        handler.postDelayed(this, period, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }, period, TimeUnit.MILLISECONDS);

        handler.start();
    }

    @Override
    public void clear()
    {
        cache.evictAll();
    }

    @Override
    public void setMaxMemorySize(int percent)
    {
        // Does not require syncronization
        memorySizePercent = percent;
    }

    private static class BitmapLruCache extends LruCache<String, Bitmap>
    {

        public static final int MIN_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

        BitmapLruCache(Context context)
        {
            super(calculateCacheSize(context));
        }

        /**
         * Entries are weighed by byte count, so the LRU limit is a byte budget rather than an
         * entry count.
         */
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return sizeOfBitmap(key, bitmap);
        }

        protected int sizeOfBitmap(String key, Bitmap value)
        {
            return value.getByteCount();
        }

        private static int calculateCacheSize(Context context)
        {
            // Default to the cache size cap.
            int size = MIN_CACHE_SIZE;
            // Without a context the size stays at MIN_CACHE_SIZE.
            if (context != null)
            {
                final ActivityManager manager = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
                final boolean largeHeap =
                        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                // The memory class is in megabytes; when the manifest requests a large heap, the
                // large memory class replaces it.
                int memoryClassBytes = manager.getMemoryClass();
                if (largeHeap)
                {
                    memoryClassBytes = manager.getLargeMemoryClass();
                }
                // Target the configured percentage of the memory class, capped at 10MB.
                size = Math.min(
                        (int) ((memoryClassBytes * (long) 1024 * 1024) * memorySizePercent / 100.), MIN_CACHE_SIZE);
            }
            // Example at 7%: a 64 MB class gives 64*1048576*7/100 = 4697620 bytes, under the cap;
            // a 256 MB large heap gives 18790481, which Math.min reduces to 10485760.
            return size;
        }
    }
}
