/*
 * Stand-in for Google Play services location (not served without the Play services app):
 * FusedLocationApi.getLastLocation hands on to the framework LocationManager and returns the best
 * last known fix of the enabled providers (null when there is none or no location permission).
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FrameworkFusedLocation();

    private LocationServices() {
    }

    private static final class FrameworkFusedLocation implements FusedLocationProviderApi {

        /** A fix this much newer wins over a more accurate one. */
        private static final long SIGNIFICANTLY_NEWER_MS = 2 * 60 * 1000;

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Context context = client.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without a location permission this stub returns null, whereas the real fused API
                // throws a SecurityException.
                return null;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location best = null;
            // No fused provider exists here: the cached fixes of the enabled framework providers
            // are compared with isBetter, and nothing requests fresh updates, so the result stays
            // null until some other client has got a fix.
            for (String provider : manager.getProviders(true)) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    continue;
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (location != null && (best == null || isBetter(location, best))) {
                    best = location;
                }
            }
            return best;
        }

        private static boolean isBetter(Location candidate, Location current) {
            long timeDelta = candidate.getTime() - current.getTime();
            if (timeDelta > SIGNIFICANTLY_NEWER_MS) {
                return true;
            }
            if (timeDelta < -SIGNIFICANTLY_NEWER_MS) {
                return false;
            }
            if (candidate.hasAccuracy() != current.hasAccuracy()) {
                return candidate.hasAccuracy();
            }
            if (candidate.hasAccuracy() && candidate.getAccuracy() != current.getAccuracy()) {
                return candidate.getAccuracy() < current.getAccuracy();
            }
            return timeDelta > 0;
        }
    }
}
