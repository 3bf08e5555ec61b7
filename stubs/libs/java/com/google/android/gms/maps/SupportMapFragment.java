/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * an androidx Fragment owning one in-memory GoogleMap; its view draws the map's markers
 * (see MapContentView) and getMapAsync hands the map over on the main looper.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private MapContentView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapContentView(inflater.getContext(), obtainMap(inflater.getContext()));
        map.attachView(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        if (map != null && mapView != null) {
            map.detachView(mapView);
        }
        mapView = null;
        super.onDestroyView();
    }

    /** Must be called on the main thread; the callback runs later on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        final GoogleMap readyMap = obtainMap(getContext());
        // The map is handed over even when no view has been created; the real fragment holds the
        // callback until its map view exists.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    private GoogleMap obtainMap(Context context) {
        if (map == null) {
            map = new GoogleMap(context != null ? context.getApplicationContext() : null);
        } else if (context != null) {
            map.setContextIfAbsent(context.getApplicationContext());
        }
        return map;
    }
}
