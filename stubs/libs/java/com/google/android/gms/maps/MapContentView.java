/*
 * Stand-in for Google Play services Maps SDK (not served without the Play services app):
 * the view of a SupportMapFragment. The upper part draws the markers' icons where they fall
 * relative to the camera (Web Mercator), and the device's location as a blue dot while the
 * my-location layer is on; the lower part has the my-location button (it centres the camera on
 * the device) and lists the markers by title and snippet, a tap on an entry acting as a tap on
 * that marker's info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

final class MapContentView extends LinearLayout {

    private static final int LAND_COLOR = 0xFFE8E4DA;
    private static final int LIST_COLOR = 0xFFFFFFFF;
    private static final int MY_LOCATION_COLOR = 0xFF1A73E8;

    private final GoogleMap map;
    private final MapCanvas canvasView;
    private final LinearLayout markerList;
    private final TextView myLocationButton;

    MapContentView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setOrientation(VERTICAL);

        canvasView = new MapCanvas(context);
        // After the button takes its own height, the canvas gets three fifths of what is left and
        // the marker list below it two fifths; the real map view has no such list.
        addView(canvasView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3f));

        myLocationButton = new TextView(context);
        myLocationButton.setText("My location");
        myLocationButton.setTextColor(Color.WHITE);
        myLocationButton.setBackgroundColor(MY_LOCATION_COLOR);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        myLocationButton.setPadding(pad, pad / 2, pad, pad / 2);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Location fix = map.getMyLocation();
                if (fix != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(fix.getLatitude(), fix.getLongitude())));
                }
            }
        });
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onMyLocationChanged();

        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(LIST_COLOR);
        markerList = new LinearLayout(context);
        markerList.setOrientation(VERTICAL);
        scroll.addView(markerList, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2f));

        for (Marker marker : map.getMarkers()) {
            addMarkerRow(marker);
        }
    }

    int getMapWidth() {
        return canvasView.getWidth();
    }

    int getMapHeight() {
        return canvasView.getHeight();
    }

    void onCameraChanged() {
        canvasView.invalidate();
    }

    void onMyLocationChanged() {
        myLocationButton.setVisibility(map.isMyLocationShown() && map.getUiSettings().isMyLocationButtonShown()
                ? VISIBLE : GONE);
        canvasView.invalidate();
    }

    void onMarkerAdded(Marker marker) {
        addMarkerRow(marker);
        canvasView.invalidate();
    }

    private void addMarkerRow(final Marker marker) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row goes straight to the info-window listener, whereas the real map
                // calls it only for a tap on an info window that a marker tap has opened; nothing
                // here opens one.
                map.performInfoWindowClick(marker);
            }
        };

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setOnClickListener(click);

        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setOnClickListener(click);
        row.addView(title);

        if (!TextUtils.isEmpty(marker.getSnippet())) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            snippet.setTextSize(13);
            snippet.setOnClickListener(click);
            row.addView(snippet);
        }
        markerList.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private final class MapCanvas extends View {

        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint dotStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint myLocationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Map<BitmapDescriptor, Drawable> icons = new HashMap<BitmapDescriptor, Drawable>();

        MapCanvas(Context context) {
            super(context);
            dotPaint.setColor(0xFFDB4437);
            dotStroke.setColor(Color.WHITE);
            myLocationPaint.setColor(MY_LOCATION_COLOR);
            dotStroke.setStyle(Paint.Style.STROKE);
            dotStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only a flat land colour is painted, with no tiles, roads or labels as on the real
            // map, so markers and the blue dot sit on an empty background.
            canvas.drawColor(LAND_COLOR);
            float density = getResources().getDisplayMetrics().density;
            CameraPosition camera = map.getCameraPosition();
            double world = GoogleMap.worldSizePx(camera.zoom, density);
            double centerX = GoogleMap.mercatorX(camera.target.longitude) * world;
            double centerY = GoogleMap.mercatorY(camera.target.latitude) * world;
            int width = getWidth();
            int height = getHeight();
            float dotRadius = 6 * density;

            for (Marker marker : map.getMarkers()) {
                LatLng position = marker.getPosition();
                float x = (float) (width / 2.0 + offsetX(position.longitude, world, centerX));
                float y = (float) (height / 2.0 + GoogleMap.mercatorY(position.latitude) * world - centerY);
                if (x < -dotRadius * 4 || x > width + dotRadius * 4 || y < -dotRadius * 4 || y > height + dotRadius * 4) {
                    continue;
                }
                Drawable icon = iconOf(marker.getIcon());
                if (icon != null) {
                    int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * density);
                    int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * density);
                    // the icon's bottom centre sits on the point
                    icon.setBounds((int) (x - iw / 2f), (int) (y - ih), (int) (x + iw / 2f), (int) y);
                    icon.draw(canvas);
                } else {
                    // Without an icon, a marker is drawn as a red dot with a white ring rather
                    // than the real default pin.
                    canvas.drawCircle(x, y, dotRadius, dotPaint);
                    canvas.drawCircle(x, y, dotRadius, dotStroke);
                }
            }

            Location fix = map.getMyLocation();
            if (fix != null) {
                float x = (float) (width / 2.0 + offsetX(fix.getLongitude(), world, centerX));
                float y = (float) (height / 2.0 + GoogleMap.mercatorY(fix.getLatitude()) * world - centerY);
                canvas.drawCircle(x, y, dotRadius, myLocationPaint);
                canvas.drawCircle(x, y, dotRadius, dotStroke);
            }
        }

        /** Pixels east of the camera target; the world repeats east and west. */
        private double offsetX(double longitude, double world, double centerX) {
            double dx = GoogleMap.mercatorX(longitude) * world - centerX;
            if (dx > world / 2) {
                dx -= world;
            } else if (dx < -world / 2) {
                dx += world;
            }
            return dx;
        }

        private Drawable iconOf(BitmapDescriptor descriptor) {
            if (descriptor == null) {
                return null;
            }
            if (!icons.containsKey(descriptor)) {
                icons.put(descriptor, descriptor.loadDrawable(getContext()));
            }
            return icons.get(descriptor);
        }
    }
}
