/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Works before any map exists; the SDK throws until maps are initialized.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(CameraUpdate.KIND_TARGET, requireNonNull(latLng), 0f, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraUpdate.KIND_TARGET_ZOOM, requireNonNull(latLng), zoom, null, 0);
    }

    /** Centres the bounds and takes the largest zoom at which they fit, padding (pixels) left on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.KIND_BOUNDS, null, 0f, requireNonNull(bounds), padding);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(CameraUpdate.KIND_ZOOM, null, zoom, null, 0);
    }

    private static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException("camera update argument must not be null");
        }
        return value;
    }
}
