/*
 * Static checks of the host app's setup: requireRegistration checks the SDK version and throws
 * UnauthorizedException when the client ID fails validation, checkManifest runs Validator's
 * manifest check before logging developer warnings for optional permissions and the optional
 * service, and the has* and is* helpers answer single questions about declared permissions and
 * components. Missing optional items are only logged, never thrown.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.NorneRaService;
import com.nornera.android.location.LocationReceiver;

public final class ManifestChecks
{

    public static void requireRegistration(Context context) throws UnauthorizedException
    {
        // The SDK version check runs before the client ID is looked up.
        Validator.sdkVersion();
        if (!isRegistered(context))
        {
            throw new UnauthorizedException("You must register your application for ads before using this service");
        }
    }

    public static boolean isRegistered(Context context)
    {
        // Registration means a client ID from ClientIdProvider that passes Validator.clientId.
        String clientId = ClientIdProvider.getClientId(context);
        return Validator.clientId(clientId);
    }

    /**
     * True only if the manifest declares a service that matches an explicit intent for
     * NorneRaService.
     */
    public static boolean hasGeofencingService(Context context)
    {
        // Using an explicit Intent for NorneRaService limits the query to that one component; an
        // empty result list means the service is not declared.
        return context.getPackageManager().queryIntentServices(new Intent(context, NorneRaService.class), PackageManager.MATCH_DEFAULT_ONLY)
                .size() > 0;
    }

    public static void warnMissingService(Context context)
    {
        if (!hasGeofencingService(context))
        {
            DevLogger.w("Missing optional Service: " + NorneRaService.class.getName() + ". It's recommended to include the service in your " +
                        "AndroidManifest file for better performance");
        }
    }

    public static void warnMissingPermissions(Context context)
    {
        if (!hasAccessWifiStatePermission(context))
        {
            DevLogger.w("Missing optional permission: " + Manifest.permission.ACCESS_WIFI_STATE + ". It's recommended to include the permission " +
                        "in your AndroidManifest file for better performance");
        }
        if (!hasChangeWifiStatePermission(context))
        {
            DevLogger.w("Missing optional permission: " + Manifest.permission.CHANGE_WIFI_STATE + ". It's recommended to include the permission " +
                        "in your AndroidManifest file for better performance");
        }
        // The location check runs only below API 23, and it warns only when both fine and coarse
        // location are missing, since either one is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if (!Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                DevLogger
                        .w("Missing optional permission: " + Manifest.permission.ACCESS_FINE_LOCATION + " | " + Manifest.permission.ACCESS_COARSE_LOCATION +
                           ". It's recommended to include either permission " +
                           "in your AndroidManifest file for better performance");
            }
        }
    }

    public static void checkLibraryDependencies()
    {
        Validator.libraryDependencies();
    }

    public static void checkManifest(Context context)
    {
        // Validator's manifest check runs first, and the optional permission and service warnings
        // follow.
        Validator.manifest(context);

        warnMissingPermissions(context);

        warnMissingService(context);
    }

    public static boolean isBootReceiverRegistered(Context context)
    {
        // True when LocationReceiver is registered for the ACTION_BOOT_COMPLETED action.
        return Validator.isReceiverRegistered(context, LocationReceiver.class, Intent.ACTION_BOOT_COMPLETED);
    }

    public static boolean hasAccessWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean hasChangeWifiStatePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public static boolean hasBootCompletedPermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }
}
