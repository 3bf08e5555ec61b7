/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * keeps markers, the camera (target and zoom, clamped to the target bounds and zoom preferences)
 * and listeners in memory; the map fragment's view draws them, and the my-location layer shows
 * the device's last known fix from the framework LocationManager.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** Zoom range of the map itself; the preferences narrow it. */
    static final float ABSOLUTE_MIN_ZOOM = 2f;
    static final float ABSOLUTE_MAX_ZOOM = 21f;
    /** The world is this many dp wide at zoom 0. */
    static final double TILE_SIZE_DP = 256.0;
    /** Web Mercator cannot show the poles; the camera stays within this latitude. */
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), ABSOLUTE_MIN_ZOOM);
    private LatLngBounds cameraTargetBounds;
    private float minZoomPreference = ABSOLUTE_MIN_ZOOM;
    private float maxZoomPreference = ABSOLUTE_MAX_ZOOM;
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private MapContentView view;

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(ABSOLUTE_MIN_ZOOM, Math.min(ABSOLUTE_MAX_ZOOM, minZoomPreference));
        if (maxZoomPreference < this.minZoomPreference) {
            maxZoomPreference = this.minZoomPreference;
        }
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(ABSOLUTE_MIN_ZOOM, Math.min(ABSOLUTE_MAX_ZOOM, maxZoomPreference));
        if (minZoomPreference > this.maxZoomPreference) {
            minZoomPreference = this.maxZoomPreference;
        }
    }

    /** Needs a location permission, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context != null
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        if (view != null) {
            view.onMyLocationChanged();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Applies the update at once, then tells the camera-idle listener that the camera has stopped. */
    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
        LatLng target = camera.target;
        float zoom = camera.zoom;
        switch (update.kind) {
            case CameraUpdate.KIND_TARGET:
                target = update.target;
                break;
            case CameraUpdate.KIND_TARGET_ZOOM:
                target = update.target;
                zoom = update.zoom;
                break;
            case CameraUpdate.KIND_ZOOM:
                zoom = update.zoom;
                break;
            case CameraUpdate.KIND_BOUNDS:
                target = centerOf(update.bounds);
                zoom = zoomToFit(update.bounds, update.padding);
                break;
            default:
                throw new IllegalArgumentException("unknown camera update");
        }
        camera = new CameraPosition(clampTarget(target), clampZoom(zoom));
        if (view != null) {
            view.onCameraChanged();
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (view != null) {
            view.onMarkerAdded(marker);
        }
        return marker;
    }

    // ---- used by the map fragment's view ----

    void setContextIfAbsent(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    void attachView(MapContentView mapView) {
        view = mapView;
    }

    void detachView(MapContentView mapView) {
        if (view == mapView) {
            view = null;
        }
    }

    boolean isMyLocationShown() {
        return myLocationEnabled;
    }

    /** The newest last known fix of the enabled providers, or null. */
    Location getMyLocation() {
        // The real my-location layer follows the device through its own location updates; here
        // none are requested, so the dot and the my-location button use only the newest cached fix
        // of the enabled framework providers, picked by time alone, unlike the accuracy-aware
        // choice in LocationServices.
        LocationManager manager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!myLocationEnabled || manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** World width in pixels at the given zoom. */
    static double worldSizePx(float zoom, float density) {
        return TILE_SIZE_DP * density * Math.pow(2.0, zoom);
    }

    /** Web Mercator x in [0, 1). */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Web Mercator y in [0, 1], 0 at the north edge. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static LatLng centerOf(LatLngBounds bounds) {
        double y = (mercatorY(bounds.southwest.latitude) + mercatorY(bounds.northeast.latitude)) / 2;
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360.0;
        }
        return new LatLng(latitudeOf(y), (west + east) / 2);
    }

    private float zoomToFit(LatLngBounds bounds, int padding) {
        int width = 0;
        int height = 0;
        float density;
        if (view != null && view.getMapWidth() > 0 && view.getMapHeight() > 0) {
            width = view.getMapWidth();
            height = view.getMapHeight();
            density = view.getResources().getDisplayMetrics().density;
        } else {
            // not laid out yet: take the screen
            DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
                    : Resources.getSystem().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            density = metrics.density;
        }
        int usableWidth = width - 2 * padding;
        int usableHeight = height - 2 * padding;
        if (usableWidth <= 0 || usableHeight <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
        }
        double spanX = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        if (spanX < 0) {
            spanX += 1.0;
        }
        double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double zoom = ABSOLUTE_MAX_ZOOM;
        double base = TILE_SIZE_DP * density;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(usableWidth / (spanX * base)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(usableHeight / (spanY * base)));
        }
        return (float) zoom;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoomPreference, Math.min(maxZoomPreference, zoom));
    }

    private LatLng clampTarget(LatLng target) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, target.latitude));
        double lng = target.longitude;
        LatLngBounds bounds = cameraTargetBounds;
        if (bounds != null) {
            lat = Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, lat));
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            if (!bounds.contains(new LatLng(lat, lng))) {
                // move to the nearer of the two edges
                double toWest = ((west - lng) % 360.0 + 360.0) % 360.0;
                double toEast = ((lng - east) % 360.0 + 360.0) % 360.0;
                lng = toWest < toEast ? west : east;
            }
        }
        if (lat == target.latitude && lng == target.longitude) {
            return target;
        }
        return new LatLng(lat, lng);
    }
}
