/*
 * Stand-in for Google Play services location (not served without the Play services app):
 * the fused location provider, here answered from the framework LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /**
     * Only getLastLocation exists here; the real interface also has location update requests.
     */
    Location getLastLocation(GoogleApiClient client);
}
