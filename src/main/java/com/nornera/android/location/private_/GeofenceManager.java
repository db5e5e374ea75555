/*
 * Registers and removes Google Play Services geofences for the app, all tied to one PendingIntent
 * built at construction. onStart reads the geofencing setting once, builds and blocking-connects a
 * GoogleApiClient when it is on, then listens for GeofenceRequestEvent messages: type 1 adds the
 * event's geofences and type 2 removes them. Adds are split into one request per initial-trigger
 * value, and results from the Play Services callbacks are posted back through the dispatcher
 * before the caller's Callback is notified. onStop disconnects the client and releases the
 * manager.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.HashUtils;
import com.nornera.android.location.BaseManager;
import com.nornera.android.location.Callback;
import com.nornera.android.location.ErrorFactory;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.ManagerListener;
import com.nornera.android.location.geofencing.GeofenceIntentFactory;
import com.nornera.android.location.geofencing.GeofenceMapper;
import com.nornera.android.location.geofencing.GeofencingSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceManager extends BaseManager
{

    private static final String TAG = Logger.makeTag(GeofenceManager.class);

    /**
     * Upper bound, 20000 ms, on how long ensureConnected blocks the calling thread while waiting
     * for a connection.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);

    /**
     * Shared by every add request and by the remove-all path, so a null removal clears exactly the
     * geofences registered with this intent.
     */
    private final PendingIntent geofencePendingIntent;

    /**
     * Stays null unless onStart found geofencing enabled; ensureConnected and disconnectClient
     * both check for that.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Read only in onStart, so a settings change takes effect at the next start; while false,
     * incoming request events are dropped.
     */
    private boolean enabled;

    public static GeofenceManager getInstance(Context context, ManagerListener listener)
    {
        // A factory registered for this class takes over construction; without one the manager is
        // built directly.
        GeofenceManagerFactory factory = (GeofenceManagerFactory) FactoryManager.getFactory(GeofenceManager.class);
        if (factory == null)
        {
            return new GeofenceManager(context, listener);
        }

        return (GeofenceManager) factory.create(context, listener);
    }

    GeofenceManager(Context context, ManagerListener listener)
    {
        super(listener);
        // Must run before the PendingIntent is created, because that call reads AppContext.get().
        AppContext.set(context);
        geofencePendingIntent = GeofenceIntentFactory.createPendingIntent(AppContext.get());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When the setting is off the client is never built, which leaves googleApiClient null and
        // makes every later ensureConnected return false.
        dispatcher.register(this);

        enabled = GeofencingSettings.isEnabled(AppContext.get());

        if (enabled)
        {
            connectClient();
            ensureConnected();
        }

        dispatcher.subscribe(GeofenceRequestEvent.class, new EventListener<GeofenceRequestEvent>(this)
        {
            @Override
            public void onEvent(GeofenceRequestEvent event)
            {
                if (!enabled)
                {
                    return;
                }

                // Event types other than 1 and 2 are ignored without notifying the callback.
                switch (event.getType())
                {
                    case 1:
                        addGeofences(event.getGeofences(), event.getCallback());
                        break;
                    case 2:
                        updateGeofences(event.getGeofences(), event.getCallback());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onStop()
    {
        // Disconnects before release so the client is not left connected once the manager is torn
        // down.
        disconnectClient();

        release();
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void clearGeofences()
    {
        // Passing a null collection to removal means removing every geofence registered through
        // geofencePendingIntent, with no callback.
        removeGeofences(null);
    }

    public void removeGeofences(Callback<GeofenceOperationResult> callback)
    {
        updateGeofences(null, callback);
    }

    /**
     * Despite the name this only removes geofences: null removes everything for the PendingIntent,
     * a non-empty collection removes by request ID, and an empty collection does nothing and never
     * calls back. If geofencing is unavailable the callback, when present, gets error 6; if the
     * client cannot connect the method returns without calling back.
     */
    public void updateGeofences(final Collection<GeofenceData> geofences, final Callback<GeofenceOperationResult> callback)
    {
        if (!GeofencingSettings.isAvailable(AppContext.get()))
        {
            if (callback != null)
            {
                dispatcher.notifyError(ErrorFactory.create(6),
                    Collections.singletonList(callback));
            }
            return;
        }

        if (geofences == null || !geofences.isEmpty())
        {
            if (!ensureConnected())
            {
                return;
            }
            PendingResult<Status> result = applyGeofences(geofences);
            if (result != null)
            {
                result.setResultCallback(new ResultCallback<Status>()
                {
                    @Override
                    public void onResult(Status status)
                    {
                        final Status s = status;
                        // The Play Services result is not reported from its own callback but
                        // handed to dispatcher.post, and s.d() is passed on as the success flag.
                        dispatcher.post(GeofenceManager.this, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                notifyRemoved(geofences, callback, s.d());
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Chooses the removal form: by PendingIntent when geofences is null, otherwise by the request
     * IDs that GeofenceMapper derives from the collection.
     */
    private PendingResult<Status> applyGeofences(Collection<GeofenceData> geofences)
    {
        if (geofences == null)
        {
            return LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofencePendingIntent);
        }
        else
        {
            return LocationServices.GeofencingApi.removeGeofences(googleApiClient, GeofenceMapper.toRequestIds(geofences));
        }
    }

    /**
     * Unlike updateGeofences, the unavailable branch passes the callback to notifyError without a
     * null check. Nothing is reported when the client is not connected or when no request could be
     * built.
     */
    private void addGeofences(final Collection<GeofenceData> geofences, final Callback<GeofenceOperationResult> callback)
    {
        if (!GeofencingSettings.isAvailable(AppContext.get()))
        {
            dispatcher.notifyError(ErrorFactory.create(6),
                Collections.singletonList(callback));
            return;
        }

        if (ensureConnected())
        {
            final Collection<PendingResult<Status>> results = groupGeofencesById(geofences);
            if (!results.isEmpty())
            {
                executeBatches(geofences, callback, results);
            }
        }
    }

    /**
     * Groups the converted geofences by initial trigger in a SparseArray, then sends one
     * GeofencingRequest per distinct key, since setInitialTrigger applies to a whole request. For
     * example, three geofences with triggers 1, 1 and 4 produce two requests. Null results from
     * requestAddGeofences are skipped by addIgnoreNull.
     */
    private Collection<PendingResult<Status>> groupGeofencesById(Collection<GeofenceData> geofences)
    {
        Collection<PendingResult<Status>> results = new ArrayList<PendingResult<Status>>();

        SparseArray<List<Geofence>> geofencesById = new SparseArray<List<Geofence>>();
        for (GeofenceData geofence : geofences)
        {
            HashUtils.put(geofencesById, geofence.getInitialTrigger(), toGeofence(geofence));
        }

        for (int index = 0; index < geofencesById.size(); index++)
        {
            int key = geofencesById.keyAt(index);
            PendingResult<Status> result = requestAddGeofences(geofencesById.get(key), key);
            CollectionUtils.addIgnoreNull(results, result);
        }

        return results;
    }

    private void executeBatches(final Collection<GeofenceData> geofences, final Callback<GeofenceOperationResult> callback,
                                Collection<PendingResult<Status>> results)
    {
        // One-element array so the anonymous Runnables can share and decrement the count of
        // outstanding batches.
        final int[] remaining = {results.size()};

        for (PendingResult<Status> result : results)
        {
            result.setResultCallback(new ResultCallback<Status>()
            {
                @Override
                public void onResult(Status status)
                {
                    final Status s = status;
                    dispatcher.post(GeofenceManager.this, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reports once: on the first failed batch or after every batch has succeeded
                            if (--remaining[0] >= 0)
                            {
                                if (!s.d())
                                {
                                    remaining[0] = 0;
                                    notifyAdded(geofences, callback, s.d());
                                }
                                else if (remaining[0] == 0)
                                {
                                    notifyAdded(geofences, callback, s.d());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A null callback is skipped silently; success wraps the whole input collection in a result of
     * type 1, matching the add event type.
     */
    private void notifyAdded(Collection<GeofenceData> geofences, Callback<GeofenceOperationResult> callback, boolean success)
    {
        if (callback != null)
        {
            if (success)
            {
                dispatcher.notifySuccess(new GeofenceOperationResult(1, geofences), Collections.<Callback<GeofenceOperationResult>>singletonList(callback));
            }
            else
            {
                dispatcher.notifyError(ErrorFactory.createDefault(),
                    Collections.singletonList(callback));
            }
        }
    }

    /**
     * Same shape as notifyAdded but builds a result of type 2, and on a remove-all the collection
     * passed through is null.
     */
    private void notifyRemoved(Collection<GeofenceData> geofences, Callback<GeofenceOperationResult> callback, boolean success)
    {
        if (callback != null)
        {
            if (success)
            {
                dispatcher.notifySuccess(new GeofenceOperationResult(2, geofences), Collections.<Callback<GeofenceOperationResult>>singletonList(callback));
            }
            else
            {
                dispatcher.notifyError(ErrorFactory.createDefault(),
                    Collections.singletonList(callback));
            }
        }
    }

    /**
     * Returns false without trying when the client was never built; otherwise it connects
     * synchronously, blocking up to CONNECTION_TIMEOUT_MILLIS, and rechecks the state afterwards.
     */
    private boolean ensureConnected()
    {
        if (googleApiClient == null)
        {
            return false;
        }
        if (!isConnected())
        {
            googleApiClient.blockingConnect(CONNECTION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        }
        return isConnected();
    }

    /**
     * The given {@link GoogleApiClient} can only be used if connected.
     *
     * @return whether the client is connected
     */
    protected boolean isConnected()
    {
        // Assumes googleApiClient is non-null; ensureConnected checks that before calling here.
        return googleApiClient.j();
    }

    private void disconnectClient()
    {
        // The null check covers a manager whose onStart ran with geofencing disabled, or never
        // ran.
        if (googleApiClient != null && (googleApiClient.j() || googleApiClient.k()))
        {
            googleApiClient.g();
        }
    }

    /**
     * Returns null for an empty list so the caller can drop it instead of sending an empty
     * request.
     */
    private PendingResult<Status> requestAddGeofences(List<Geofence> geofences, int initialTrigger)
    {
        if (geofences.size() > 0)
        {
            GeofencingRequest request =
                    new GeofencingRequest.Builder()
                            .addGeofences(geofences)
                            .setInitialTrigger(initialTrigger)
                            .build();
            return LocationServices.GeofencingApi.addGeofences(googleApiClient, request, geofencePendingIntent);
        }
        return null;
    }

    /**
     * Static helper for code that receives the broadcast from geofencePendingIntent and needs the
     * parsed GeofencingEvent.
     */
    public static GeofencingEvent getGeofencingEvent(Intent intent)
    {
        return GeofencingEvent.fromIntent(intent);
    }

    /**
     * Each optional property is copied only when it is non-null, so unset fields keep the
     * Geofence.Builder defaults.
     */
    private Geofence toGeofence(GeofenceData geofence)
    {
        Geofence.Builder builder = new Geofence.Builder()
                .setRequestId(geofence.getId());

        if (geofence.getTransitionTypes() != null)
        {
            builder.a(geofence.getTransitionTypes());
        }
        if (geofence.getLatitude() != null && geofence.getLongitude() != null && geofence.getRadius() != null)
        {
            builder.setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius());
        }
        if (geofence.getLoiteringDelay() != null)
        {
            builder.c(geofence.getLoiteringDelay());
        }
        if (geofence.getExpirationTime() != null)
        {
            // Expiration time is taken as an elapsedRealtime timestamp and turned into a remaining
            // duration, floored at zero: expiry 50000 with now 60000 gives 0 rather than -10000.
            builder.setExpirationDuration(Math.max(0L, geofence.getExpirationTime() - SystemClock.elapsedRealtime()));
        }
        if (geofence.getNotificationResponsiveness() != null)
        {
            builder.b(geofence.getNotificationResponsiveness());
        }

        return builder.build();
    }

    /**
     * Only builds the client with no-op listeners; the connection itself happens later in
     * ensureConnected through blockingConnect, and each call replaces the previous client.
     */
    private void connectClient()
    {
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
        {
            @Override
            public void onConnectionFailed(ConnectionResult result)
            {
            }
        };

        GoogleApiClient.ConnectionCallbacks connectionCallbacksListener = new GoogleApiClient.ConnectionCallbacks()
        {
            @Override
            public void onConnected(Bundle bundle)
            {
            }

            @Override
            public void onConnectionSuspended(int i)
            {
            }
        };

        googleApiClient = new GoogleApiClient.Builder(AppContext.get())
                .addConnectionCallbacks(connectionCallbacksListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

}
