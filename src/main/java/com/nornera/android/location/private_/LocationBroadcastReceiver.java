package com.nornera.android.location.private_;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsHandler;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.util.MessageHandler;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.updates.LocationUpdater;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide receiver that starts location updates and limits update requests to one per
 * INTERVAL_MILLIS (60 minutes). It is also passed as the handler argument to its own
 * MessageHandler.
 */
public class LocationBroadcastReceiver implements Thread.UncaughtExceptionHandler
{
	/**
	 *  Private variables
	 */
	private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(60);
	private static final String TAG = Logger.makeTag(LocationBroadcastReceiver.class);
	private static final String SHARED_PREFERENCES_KEY = "com.nornera.android.location.receiver.LocationBroadcastReceiver";

	private static final String LOCALIZATION_TIMESTAMP_KEY = "localization_timestamp";

	@AccessedByTests
	private static AtomicReference<LocationBroadcastReceiver> instance = new AtomicReference<>();

	/*****************************
	 *  SINGLETON
	 ****************************/

	protected LocationBroadcastReceiver(Context context)
	{
		// Set first so the AppContext.get() calls in this class resolve.
		AppContext.set(context);

		this.errorNotifier = DependencyAccessor.getErrorNotifier();
		this.permissionsHandler = DependencyAccessor.getPermissionsHandler();

		messageHandler = new MessageHandler("NorneRa Receiver", this);
		messageHandler.start();
	}

	private static synchronized LocationBroadcastReceiver getInstance(Context context)
	{
		LocationBroadcastReceiver receiver = instance.get();
		if (receiver == null)
		{
			// Calls are serialized, so only one receiver is ever constructed and stored, and
			// every caller returns the stored one.
			instance.compareAndSet(null, new LocationBroadcastReceiver(context));
			receiver = instance.get();
		}

		return receiver;
	}

	/**
	 * Public Methods
	 */

	public static synchronized void start(Context context) {
		LocationBroadcastReceiver receiver = getInstance(context);
		receiver.startLocationUpdates();
	}

	public static void requestUpdate(Context context) {
		LocationBroadcastReceiver receiver = getInstance(context);
		receiver.requestLocationUpdate();
	}

	// Starts location updates with the configuration loaded for the application context
	private void startLocationUpdates()
	{
		LocationUpdater.start(AppContext.get(), LocationConfigLoader.load(AppContext.get()));
	}

	// Requests a location update on the handler thread when the interval has elapsed since the last one
	public void requestLocationUpdate()
	{
		// Runs on the handler thread, so the read, compare and save of posted requests happen one
		// after another.
		messageHandler.post(new Runnable() {
			@Override
			public void run()
			{
				// Defaults to 0 when nothing is saved. The stored value is elapsedRealtime, time
				// since boot, kept in shared preferences.
				long lastLocalization = getLastLocalizationTime(AppContext.get());
				long now = SystemClock.elapsedRealtime();

				// A saved value later than now was recorded before a reboot and counts as elapsed.
				if (lastLocalization > now || TimeUtils.hasElapsedEnoughTime(lastLocalization, now, INTERVAL_MILLIS))
				{
					// Saved before the request, so later posts within the interval are skipped
					// even if no update arrives.
					saveLocalizationTime(AppContext.get(), now);
					LocationUpdater.requestUpdate(AppContext.get());
				}
			}
		});
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		errorNotifier.notifyError(TAG, ex, SdkErrorConfigs.LOCATION_RECEIVER);
	}

	/**
	 *  Internal Thread
	 */
	private MessageHandler messageHandler;

	/**
	 *  Helpers
	 */
	private PermissionsHandler permissionsHandler;
	private ErrorNotifier errorNotifier;

	public static void requestLocationPermission(Activity activity, boolean force) {

		String[] permissions = new String[] {"android.permission-group.LOCATION"};

		LocationBroadcastReceiver receiver = getInstance(activity);
		receiver.permissionsHandler.requestPermissions(activity, permissions, force, new PermissionsListener()
		{
			@Override
			public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissionMap)
			{
				PermissionResult permissionResult = permissionMap.get("android.permission-group.LOCATION");
				// Only a newly granted permission triggers an update; an unchanged authorization
				// does nothing.
				if (permissionResult != null && permissionResult.isAuthorized() && permissionResult.hasChanged())
				{
					LocationUpdater.requestUpdate(AppContext.get());
				}
			}
		});

	}

	/***********************************************
	 * Localization timestamp
	 ***********************************************/

	protected long getLastLocalizationTime(Context context)
	{
		return getPreferences(context).getLong(LOCALIZATION_TIMESTAMP_KEY, 0);
	}

	private void saveLocalizationTime(Context context, long time)
	{
		getPreferences(context).put(LOCALIZATION_TIMESTAMP_KEY, time).commit();
	}

	private SharedPreferencesManager.Entry getPreferences(Context context)
	{
		return SharedPreferencesManager.getInstance(context).getEntry(SHARED_PREFERENCES_KEY);
	}
}
