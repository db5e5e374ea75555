// Stand-in for Google Play services location: com.google.android.gms.location.LocationServices. Its
// FusedLocationApi serves the device stand-in's location (DeviceLocation.setLocation): getLastLocation
// returns it, and each request gets it on the main thread at once (when known) and again each time it
// changes, until the listener is removed or its client disconnects. The client must be connected and
// built with LocationServices.API, as for the real API.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationStandIn();

    private LocationServices() {
    }

    static final class FusedLocationStandIn implements FusedLocationProviderApi {

        /** Requests by listener; a new request for the same listener replaces the old one. */
        private final Map<LocationListener, GoogleApiClient> requests = new LinkedHashMap<LocationListener, GoogleApiClient>();

        FusedLocationStandIn() {
            DeviceLocation.addObserver(new Runnable() {
                @Override
                public void run() {
                    deliverToAll();
                }
            });
        }

        private static void checkClient(GoogleApiClient client) {
            if (client == null) throw new IllegalArgumentException("GoogleApiClient parameter is required.");
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            if (!client.hasConnectedApi(API)) {
                throw new IllegalArgumentException("GoogleApiClient is not configured to use the LocationServices.API");
            }
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            checkClient(client);
            Location location = DeviceLocation.getLocation();
            return location == null ? null : new Location(location);
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            checkClient(client);
            if (request == null) throw new NullPointerException("LocationRequest must not be null");
            if (listener == null) throw new NullPointerException("Listener must not be null");
            synchronized (requests) {
                requests.put(listener, client);
            }
            final Location location = DeviceLocation.getLocation();
            if (location != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, location);
                    }
                });
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            checkClient(client);
            synchronized (requests) {
                requests.remove(listener);
            }
        }

        private void deliverToAll() {
            final Location location = DeviceLocation.getLocation();
            if (location == null) return;
            final ArrayList<LocationListener> listeners;
            synchronized (requests) {
                listeners = new ArrayList<LocationListener>(requests.keySet());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (LocationListener listener : listeners) {
                        deliver(listener, location);
                    }
                }
            });
        }

        /** Delivers only while the request stands and its client is still connected. */
        private void deliver(LocationListener listener, Location location) {
            synchronized (requests) {
                GoogleApiClient client = requests.get(listener);
                if (client == null) return;
                if (!client.isConnected()) {
                    requests.remove(listener);
                    return;
                }
            }
            listener.onLocationChanged(new Location(location));
        }
    }
}
