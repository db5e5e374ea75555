package com.nornera.android.location.private_;

import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.util.ProxyUtils;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.time.TimeProvider;

/**
 * Static access to SDK dependencies. Each getter catches a NullPointerException from the lookup
 * and returns a ProxyUtils proxy instead. That proxy carries the message that the SDK must be
 * initiated.
 */
public class DependencyAccessor
{
    private static final String TAG = Logger.makeTag(DependencyAccessor.class);


    /**
     * Public Methods
     */

    public static void registerBundle(DependencyBundle bandle)
    {
        // This key must equal the one in getDependencyBundle, or lookups miss the registered
        // bundle.
        DependencyProvider.registerDependencyBundle("LA8RBAKDSD:PAGFMDLQE34", bandle);
    }

    /*******************************************
     * DEPENDENCIES FROM CORE BUNDLE
     *******************************************/

    public static ErrorNotifier getErrorNotifier()
    {
        try
        {
            return getCoreBundle().getErrorNotifier();
        }
        catch (NullPointerException e)
        {
            return createProxy(ErrorNotifier.class);
        }
    }

    public static PermissionsHandler getPermissionsHandler()
    {
        try
        {
            return getCoreBundle().getPermissionsHandler();
        }
        catch (NullPointerException e)
        {
            return createProxy(PermissionsHandler.class);
        }
    }

    public static TimeProvider getTimeProvider()
    {
        try
        {
            return getCoreBundle().getTimeProvider();
        }
        catch (NullPointerException e)
        {
            return createProxy(TimeProvider.class);
        }
    }

    public static Scheduler getScheduler() {
        try {
            return getCoreBundle().getScheduler();
        }
        catch (NullPointerException e) {
            return createProxy(Scheduler.class);
        }
    }

    public static ScreenHelper getScreenHelper() {
        try {
            return getCoreBundle().getScreenHelper();
        }
        catch (NullPointerException e) {
            return createProxy(ScreenHelper.class);
        }
    }

    /*******************************************
     * DEPENDENCIES FROM DEPENDENCY BUNDLE
     *******************************************/

    public static AppSettings getAppSettings()
    {
        try
        {
            return getDependencyBundle().getAppSettings();
        }
        catch (NullPointerException e)
        {
            return createProxy(AppSettings.class);
        }
    }

    public static DeviceRegistry getDeviceRegistry()
    {
        try
        {
            return getDependencyBundle().getDeviceRegistry();
        }
        catch (NullPointerException e)
        {
            return createProxy(DeviceRegistry.class);
        }
    }

    /*******************************************
     * GET BUNDLES
     *******************************************/

    private static DependencyBundle getDependencyBundle()
    {
        // A bundle under this key that is not a DependencyBundle throws ClassCastException here.
        // The getters do not catch it.
        return  (DependencyBundle) DependencyProvider.getDependencyBundle("LA8RBAKDSD:PAGFMDLQE34");
    }

    private static CoreDependencyBundle getCoreBundle()
    {
        // Core dependencies are reached through the location bundle, so they too need
        // registerBundle to have been called.
        return getDependencyBundle().getCoreDependencyBundle();
    }

    /*******************************************
     * PRIVATE METHODS
     *******************************************/

    private static <T> T createProxy(Class<T> dependencyClass)
    {
        return ProxyUtils.getProxyInstance(dependencyClass, TAG, "The SDK must be initiated before calling this method.");
    }
}
