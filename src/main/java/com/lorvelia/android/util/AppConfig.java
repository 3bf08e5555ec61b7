/*
 * Compile-time app constants. DEBUG is exposed only through isDebug, which AppLog checks before
 * each write.
 */
package com.lorvelia.android.util;

public class AppConfig {
    public static final boolean USE_PROD_SERVER = true;
    public static final String ARTICLE_SNAP_FILENAME_PREFIX = "article_snap_";
    public static final String HOME_SNAP_FILENAME = "home_snap.jpg";
    /**
     * In milliseconds, so 6000 is six seconds.
     */
    public static final int HOME_BANNER_DURATION_MS = 6000;
    private static final boolean DEBUG = true;
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.lorvelia.android";

    public static boolean isDebug() {
        return DEBUG;
    }
}
