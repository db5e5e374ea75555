// Stand-in for Google Play services base: com.google.android.gms.common.api.GoogleApiClient. There is no
// Play services process: connect() succeeds (on the main thread, after the call returns, like the real
// client) when the device stand-in has Play services (GoogleApiAvailability.setDeviceStatus), and
// reports onConnectionFailed with that status otherwise.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean hasConnectedApi(Api<?> api);

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final Set<Api<?>> apis = new HashSet<Api<?>>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            if (context == null) throw new NullPointerException("Null context is not permitted.");
            this.context = context;
        }

        /**
         * Only this no-options form of addApi exists here, while the library builder also has an
         * overload that takes the API's options.
         */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            if (api == null) throw new NullPointerException("Api must not be null");
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener == null) throw new NullPointerException("Listener must not be null");
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener == null) throw new NullPointerException("Listener must not be null");
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) throw new IllegalArgumentException("must call addApi() to add at least one API");
            return new StandInClient(context, apis, connectionCallbacks, failedListeners);
        }
    }

    private static final class StandInClient extends GoogleApiClient {

        private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

        private final Context context;
        private final Set<Api<?>> apis;
        private final List<ConnectionCallbacks> connectionCallbacks;
        private final List<OnConnectionFailedListener> failedListeners;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = DISCONNECTED;
        private int attempt;

        StandInClient(Context context, Set<Api<?>> apis, List<ConnectionCallbacks> connectionCallbacks,
                      List<OnConnectionFailedListener> failedListeners) {
            this.context = context;
            this.apis = new HashSet<Api<?>>(apis);
            this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
            this.failedListeners = new ArrayList<OnConnectionFailedListener>(failedListeners);
        }

        @Override
        public synchronized void connect() {
            if (state != DISCONNECTED) return;
            state = CONNECTING;
            final int thisAttempt = ++attempt;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishConnect(thisAttempt);
                }
            });
        }

        private void finishConnect(int thisAttempt) {
            int status;
            synchronized (this) {
                if (state != CONNECTING || thisAttempt != attempt) return;
                status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                state = status == ConnectionResult.SUCCESS ? CONNECTED : DISCONNECTED;
            }
            if (status == ConnectionResult.SUCCESS) {
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            } else {
                ConnectionResult result = new ConnectionResult(status);
                for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                    listener.onConnectionFailed(result);
                }
            }
        }

        @Override
        public synchronized void disconnect() {
            state = DISCONNECTED;
            attempt++;
        }

        @Override
        public synchronized boolean isConnected() {
            return state == CONNECTED;
        }

        @Override
        public synchronized boolean hasConnectedApi(Api<?> api) {
            return state == CONNECTED && apis.contains(api);
        }
    }
}
