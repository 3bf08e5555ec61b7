package com.lorvelia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Reads the device's last known location once, when it is constructed. canGetLocation() is false
 * without a location permission or without an enabled GPS or network provider; the coordinates
 * are then 0. Without the permission, an activity's tracker asks the user for it, so that the
 * next tracker can read the location.
 */
class GPSTracker {

    private final Context mContext;

    private boolean canGetLocation = false;
    private Location location;
    private double latitude;
    private double longitude;

    GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            // Either permission is enough to read the location, but only the fine one is
            // requested.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (mContext instanceof Activity) {
                    // The answer arrives asynchronously at the activity, with request code 1, so
                    // this tracker stays without a location.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                return;
            }

            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                return;
            }
            // This is set as soon as a provider is enabled, before any fix is read.
            // canGetLocation() can therefore be true while the coordinates are still 0, when
            // neither provider has a last known fix.
            canGetLocation = true;

            // GPS is preferred; the network fix is the fallback.
            if (isGPSEnabled) {
                // Only the cached last fix is read and no updates are requested, so it may be old
                // or missing.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            Log.e("GPSTracker", "location permission missing: " + e.getMessage());
            // The permission can be withdrawn between the check and the read; the tracker then
            // reports no location.
            canGetLocation = false;
        }
    }

    boolean canGetLocation() {
        return canGetLocation;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }
}
