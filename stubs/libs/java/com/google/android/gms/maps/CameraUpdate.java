/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * a camera move, applied by GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int KIND_TARGET = 0;
    static final int KIND_TARGET_ZOOM = 1;
    static final int KIND_BOUNDS = 2;
    static final int KIND_ZOOM = 3;

    final int kind;
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(int kind, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
