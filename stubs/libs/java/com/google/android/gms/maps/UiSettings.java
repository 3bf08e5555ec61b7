/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * keeps the map's control settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    /**
     * Stored but never drawn; the real map shows zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    boolean isMyLocationButtonShown() {
        return myLocationButtonEnabled;
    }
}
