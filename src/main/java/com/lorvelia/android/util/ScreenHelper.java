package com.lorvelia.android.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size in pixels, read from the system display metrics so no context is needed.
 */
public class ScreenHelper {

    /**
     * Resources.getSystem needs no context, so these are the display metrics the system reports,
     * not those of a particular window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar in pixels, or 0 when the system does not define it.
     */
    public static int getNotificationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
