/*
 * Ads-module permissions fragment that routes permission results and errors into services taken
 * from AdsDependencies. Both error hooks report to the ErrorNotifier under the PERMISSIONS module
 * with this class's tag, whatever thread or log tag they are passed. Permission results are
 * forwarded unchanged to the PermissionsHandler, and createBuilder supplies a FragmentBuilder that
 * makes a new instance carrying the given arguments.
 */
package com.nornera.android.ads.internal;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.Environment;
import com.nornera.android.core.NorneRaFragment;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.FragmentBuilder;

public class AdsPermissionsFragment extends PermissionsFragment
{

    private static final String TAG = Logger.makeTag(AdsPermissionsFragment.class);

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // Reported rather than rethrown; the failing thread is not passed on.
        AdsDependencies.getErrorNotifier2().notifyError(TAG, e, Environment.CoreModulesManager.PERMISSIONS);
    }

    @Override
    public void notifyCriticalError(String logTag, Throwable e)
    {
        AdsDependencies.getErrorNotifier2().notifyError(TAG, e, Environment.CoreModulesManager.PERMISSIONS);
    }

    @Override
    public void onPermissionRequestCompleted(String[] permissions, boolean[] grantResults, boolean[] shouldShowRequestRationale)
    {
        // Pass it to the handler
        AdsDependencies.getPermissionsHandler2().onPermissionRequestCompleted(permissions, grantResults, shouldShowRequestRationale);
    }

    public static FragmentBuilder createBuilder()
    {
        return new FragmentBuilder()
        {
            @Override
            public Fragment buildFragment( Activity activity, Bundle arguments )
            {
                return createFragment( activity, arguments );
            }

            public NorneRaFragment createFragment( Activity activity, Bundle arguments )
            {
                // Every build call yields a new fragment, with the arguments attached before it is
                // returned.
                PermissionsFragment fragment = new AdsPermissionsFragment();
                fragment.setArguments( arguments );
                return fragment;
            }
        };
    }

}
