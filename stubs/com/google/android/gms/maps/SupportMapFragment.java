// Stand-in for Google Play services Maps: com.google.android.gms.maps.SupportMapFragment. A support
// Fragment (usable from a layout's <fragment> tag) whose view is an empty frame: nothing is drawn. Its
// GoogleMap stand-in is handed to getMapAsync callbacks on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;
    private View mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        if (map == null) map = new GoogleMap(inflater.getContext(), mapView);
        deliverPending();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) throw new NullPointerException("callback must not be null.");
        pending.add(callback);
        if (map != null) deliverPending();
    }

    private void deliverPending() {
        final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pending);
        pending.clear();
        if (callbacks.isEmpty()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
