/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * a marker image, kept as the drawable resource it comes from and loaded when drawn.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Used by the stand-in map view to draw the marker; null when the resource cannot be loaded. */
    public Drawable loadDrawable(Context context) {
        try {
            return context.getDrawable(resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
