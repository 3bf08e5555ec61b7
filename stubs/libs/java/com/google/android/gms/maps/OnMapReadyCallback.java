/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * told when a map is ready to use.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
