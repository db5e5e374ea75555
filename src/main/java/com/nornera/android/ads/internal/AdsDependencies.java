/*
 * Static lookup point for the ads module's shared services. A bundle registered under a fixed key
 * in DependencyProvider supplies the ads objects directly and the core services through its nested
 * CoreDependencyBundle. Each getter reads the bundle again on every call. When the bundle or its
 * core bundle is absent, the resulting NullPointerException is caught and a ProxyUtils proxy of
 * the requested interface is returned instead, built with this class's tag and a message that the
 * SDK must be initiated first.
 */
package com.nornera.android.ads.internal;

import com.nornera.android.ads.core.AdsCoreProvider;
import com.nornera.android.ads.core.CoreAdsComponent;
import com.nornera.android.ads.notification.AdsNotificationManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.provider.CoreDependencyBundle;
import com.nornera.android.core.provider.DependencyProvider;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.ProxyUtils;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.time.TimeProvider;

public class AdsDependencies
{

    private static final String TAG = Logger.makeTag(AdsDependencies.class);

    /**
     * Must run before the getters can return real instances; the key has to match the one read in
     * getDependencyBundle.
     */
    public static void registerDependencies(AdsDependencyBundle dependencyBundle)
    {
        DependencyProvider.registerDependencyBundle("K6H24J55:009DNSGAS", dependencyBundle);
    }

    //////////////////////////////
    //       CORE METHODS       //
    //////////////////////////////

    public static ErrorNotifier getErrorNotifier2()
    {
        try
        {
            // A missing bundle or core bundle throws NullPointerException in this chain, which
            // selects the proxy; a bundle whose getter returns null passes that null straight
            // through.
            return getCoreDependencyBundle().getErrorNotifier();
        }
        catch (NullPointerException e)
        {
            return getProxyInstance(ErrorNotifier.class);
        }
    }

    public static PermissionsHandler getPermissionsHandler2()
    {
        try
        {
            return getCoreDependencyBundle().getPermissionsHandler();
        }
        catch (NullPointerException e)
        {
            return getProxyInstance(PermissionsHandler.class);
        }
    }

    public static TimeProvider getTimeProvider2()
    {
        try
        {
            return getCoreDependencyBundle().getTimeProvider();
        }
        catch (NullPointerException e)
        {
            return getProxyInstance(TimeProvider.class);
        }
    }

    public static MemoryCache getMemoryCache2()
    {
        try
        {
            return getCoreDependencyBundle().getMemoryCache();
        }
        catch (NullPointerException e)
        {
            return getProxyInstance(MemoryCache.class);
        }
    }

    public static ScreenHelper getScreenHelper2()
    {
        try
        {
            return getCoreDependencyBundle().getScreenHelper();
        }
        catch (NullPointerException e)
        {
            return getProxyInstance(ScreenHelper.class);
        }
    }

    //////////////////////////////
    //        ADS METHODS       //
    //////////////////////////////

    public static AdsComponent getAdsComponent()
    {
        try
        {
            // Same fallback as the core getters, but only the ads bundle itself has to exist.
            return getDependencyBundle().getAdsComponent();
        }
        catch( NullPointerException e )
        {
            return getProxyInstance( AdsComponent.class );
        }
    }

    public static AdsConfigService getAdsProvider()
    {
        try
        {
            return getDependencyBundle().getAdsProvider();
        }
        catch( NullPointerException e )
        {
            return getProxyInstance( AdsConfigService.class );
        }
    }

    public static AdsNotificationManager getNotificationManager()
    {
        try
        {
            return getDependencyBundle().getNotificationManager();
        }
        catch( NullPointerException e )
        {
            return getProxyInstance( AdsNotificationManager.class );
        }
    }

    public static CoreAdsComponent getCoreAdsComponent()
    {
        try
        {
            return getDependencyBundle().getCoreAdsComponent();
        }
        catch( NullPointerException e )
        {
            return getProxyInstance( CoreAdsComponent.class );
        }
    }

    public static AdsCoreProvider getAdsCoreProvider()
    {
        try
        {
            return getDependencyBundle().getAdsCoreProvider();
        }
        catch( NullPointerException e )
        {
            return getProxyInstance( AdsCoreProvider.class );
        }
    }

    /////////////////////////////
    //       INTERNAL USE      //
    /////////////////////////////

    private static AdsDependencyBundle getDependencyBundle()
    {
        // Whatever is registered under this key must be an AdsDependencyBundle; any other type
        // throws ClassCastException, which the getters do not catch.
        return ( AdsDependencyBundle ) DependencyProvider.getDependencyBundle( "K6H24J55:009DNSGAS" );
    }

    private static CoreDependencyBundle getCoreDependencyBundle()
    {
        // Throws NullPointerException when no bundle is registered, and the public getters rely on
        // that to choose the proxy.
        return getDependencyBundle().getCoreDependencyBundle();
    }

    private static <T> T getProxyInstance(Class<T> clazz)
    {
        // The tag and message are handed to ProxyUtils together with the interface the proxy must
        // implement.
        return ProxyUtils.getProxyInstance(clazz, TAG, "The SDK must be initiated before calling this method.");
    }

}
