/*
 * Reports screen size, orientation and density, converts between pixels and density-independent
 * pixels, and tracks screen use through a system broadcast receiver. The receiver is registered
 * when the first ScreenStateListener is added and unregistered when the last one is removed; while
 * registered it caches the latest state in userPresent, which isScreenOn prefers over asking
 * PowerManager. Density is read once from the application context and reused by every conversion,
 * while size and orientation read the Context passed in.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that helps with information on the device's screen
 */

public class ScreenHelperImpl implements ScreenHelper
{

    private static final String TAG = Logger.makeTag(ScreenHelperImpl.class);
    /**
     * Makes registerReceiver and unregisterReceiver each run at most once per registration cycle.
     */
    AtomicBoolean receiverRegistered;
    BroadcastReceiver screenReceiver;
    protected CopyOnWriteArraySet<ScreenStateListener> mListeners;
    /**
     * Null means no broadcast has arrived since registration; true after ACTION_USER_PRESENT,
     * false after ACTION_SCREEN_OFF.
     */
    Boolean userPresent;
    private Context context;
    private Float density;

    public ScreenHelperImpl(Context context)
    {
        // Keeping the application context means receiver registration and density lookups do not
        // hold on to an Activity passed in.
        this.context = context.getApplicationContext();
        userPresent = null;
        density = null;
        receiverRegistered = new AtomicBoolean(false);
    }


    /**
     * This method returns the screen size in dp units.
     * Returns 0 on errors.
     */
    @Override
    public Size getScreenSizeInDp(Context context)
    {
        // Example: 1080x1920 px at density 3.0 gives Math.round(360.0) by Math.round(640.0), that
        // is 360x640 dp.
        DisplayMetrics displayMetrics = getDisplayMetrics2(context);
        Size size = getScreenSizeInPx(context);
        float density = displayMetrics.density;

        // Divide by density to convert to dp
        int width = Math.round(size.width / density);
        int height = Math.round(size.height / density);

        return new Size(width, height);
    }

    /**
     * This method returns the screen size in px units.
     * Returns 0 on errors.
     */
    @Override
    @SuppressLint("NewApi")
    public Size getScreenSizeInPx(Context context)
    {
        int width = 0;
        int height = 0;

        // From API 17 the display metrics of the given context's resources are used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics displayMetrics = getDisplayMetrics2(context);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        else
        {
            try
            {
                Display display = ((WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Older releases read the raw size through reflection; if a lookup or call throws,
                // any dimension not yet read stays 0.
                Method realHeight = Display.class.getMethod("getRawHeight");
                Method realWidth =  Display.class.getMethod("getRawWidth");
                height = (Integer) realHeight.invoke(display);
                width = (Integer) realWidth.invoke(display);
            }
            catch (Exception e)
            {
                // do nothing
            }
        }

        return new Size(width, height);
    }

    /**
     * Returns the screen orientation, one of the {@link android.content.res.Configuration} orientation constants.
     */
    @Override
    public int getScreenOrientation(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation;
    }

    /**
     * Returns screen's pixel density
     */
    @Override
    public float getDensity()
    {
        // Read lazily on first use and then reused by every dip and px conversion.
        if (density == null)
        {
            DisplayMetrics dm = getDisplayMetrics2(context);
            density = dm.density;
        }
        return density;
    }

    /**
     * Checks if device screen is on.
     *
     * @return True if ON and False if OFF.
     */
    @Override
    public boolean isScreenOn()
    {
        // A cached broadcast result wins; PowerManager is asked only before the first event or
        // after the receiver is unregistered.
        if (userPresent != null) return userPresent;

        PowerManager pw = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // isInteractive takes over from isScreenOn from API 20.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
        {
            return pw.isScreenOn();
        }
        else
        {
            return pw.isInteractive();
        }
    }

    private DisplayMetrics getDisplayMetrics2(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Adds a listener that will be notified of any changes in the devices screen state.
     * When adding the first listener, this method will instantiate a receiver for the screen events and register it.
     *
     * @param listener
     * @return Returns true if the receiver for the screen actions was successfully registered and the
     * listener was successfully added as well.
     */
    @Override
    public boolean addScreenStateListener(ScreenStateListener listener)
    {
        // Short-circuit: registration is tried only while there are no listeners; if it fails, the
        // listener is not added and false is returned.
        boolean createReceiver = mListeners != null || registerBroadcastReceiver();
        if (createReceiver)
        {
            if (mListeners == null)
            {
                mListeners = new CopyOnWriteArraySet<ScreenStateListener>();
            }

            // As a set, adding the same listener twice returns false the second time and it is
            // notified once.
            return mListeners.add(listener);
        }

        return false;
    }

    protected boolean registerBroadcastReceiver()
    {
        try
        {
            // Once a receiver exists, this returns true without registering again.
            if (screenReceiver == null)
            {
                screenReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (intent == null)
                        {
                            return;
                        }

                        // Only two actions are filtered, so anything other than USER_PRESENT here
                        // is SCREEN_OFF and maps to false.
                        boolean isUserPresent = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
                        // Listeners hear only real changes; a repeated SCREEN_OFF is dropped.
                        if (userPresent == null || userPresent != isUserPresent)
                        {
                            userPresent = isUserPresent;
                            notifyListeners(isUserPresent);
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(Intent.ACTION_SCREEN_OFF);

                if (receiverRegistered.compareAndSet(false, true))
                {
                    context.registerReceiver(screenReceiver, filter);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            // Resetting both fields lets a later addScreenStateListener try registering from
            // scratch.
            receiverRegistered.set(false);
            screenReceiver = null;
            return false;
        }
    }

    private void notifyListeners(boolean userPresent)
    {
        if (mListeners != null)
        {
            for (ScreenStateListener listener : mListeners)
            {
                listener.onScreenStateChanged(userPresent);
            }
        }
    }

    /**
     * Removes a screen state listener from the list of registered listeners.
     * This method also unregisters the receiver on the last remaining listener.
     */
    @Override
    public boolean removeScreenStateListener(ScreenStateListener listener)
    {
        if (mListeners != null)
        {
            boolean ret = mListeners.remove(listener);
            // Removing the last listener drops the set and unregisters, and the result then
            // reports the unregistration instead of the removal.
            if (mListeners.isEmpty())
            {
                mListeners = null;
                return unregisterBroadcastReceiver();
            }
            return ret;
        }
        return false;
    }

    private boolean unregisterBroadcastReceiver()
    {
        try
        {
            if (receiverRegistered.compareAndSet(true, false))
            {
                context.unregisterReceiver(screenReceiver);
            }

            // Clearing userPresent makes isScreenOn fall back to PowerManager until a new receiver
            // sees an event.
            screenReceiver = null;
            userPresent = null;
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public float dipToPx(float dip)
    {
        float density = getDensity();
        return dip * density;
    }

    @Override
    public float pxToDip(float px)
    {
        return px / getDensity();
    }

    @Override
    public void pxToDip(Rect rect, Rect res)
    {
        // Each side is converted, then truncated toward zero: left = 100 px at density 1.5 gives
        // 66.67, stored as 66.
        res.set((int) pxToDip(rect.left),
                (int) pxToDip(rect.top),
                (int) pxToDip(rect.right),
                (int) pxToDip(rect.bottom));
    }

    @Override
    public void dipToPx(Rect rect, Rect res)
    {
        res.set((int) dipToPx(rect.left),
                (int) dipToPx(rect.top),
                (int) dipToPx(rect.right),
                (int) dipToPx(rect.bottom));
    }

    @Override
    public void pxToDip(Size size, Size res)
    {
        res.set(pxToDip(size.width), pxToDip(size.height));
    }


    @Override
    public void dipToPx(Size size, Size res)
    {
        res.set(dipToPx(size.width), dipToPx(size.height));
    }


}
