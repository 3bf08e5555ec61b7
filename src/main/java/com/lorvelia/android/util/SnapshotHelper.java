package com.lorvelia.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

public class SnapshotHelper {

    /**
     * Draws the view into a new bitmap. With wholeContent a WebView is drawn over its whole page
     * height rather than only the visible part; a non-null area crops the result to it. Gives
     * null when the view has no size or memory runs out.
     */
    public static Bitmap captureToBitmap(View view, Rect area, boolean wholeContent) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (wholeContent && view instanceof WebView) {
            WebView webView = (WebView) view;
            // getContentHeight is in CSS pixels; times density gives device pixels, e.g. 2000 ×
            // 2.0 = 4000 px. It is never less than the view height.
            height = Math.max(height, (int) (webView.getContentHeight() * view.getResources().getDisplayMetrics().density));
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A whole-page WebView capture keeps the page top at 0,0; otherwise the scroll offset
            // is undone so the visible part lands at 0,0.
            if (!wholeContent || !(view instanceof WebView)) {
                canvas.translate(-view.getScrollX(), -view.getScrollY());
            }
            view.draw(canvas);
            if (area != null) {
                // The area must lie within width × height; createBitmap throws otherwise, and only
                // OutOfMemoryError is caught.
                Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
                bitmap.recycle();
                return cropped;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            AppLog.e("captureToBitmap: " + e);
            return null;
        }
    }
}
