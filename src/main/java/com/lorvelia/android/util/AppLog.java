/*
 * Thin wrappers over android.util.Log that write under one fixed tag and do nothing when
 * AppConfig.isDebug returns false, so this single switch controls all output.
 */
package com.lorvelia.android.util;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

public class AppLog {
    private static final String LOG_NAME = "Twgh";

    public static void e(String msg) {
        if (AppConfig.isDebug()) {
            Log.e(LOG_NAME, msg);
        }
    }

    public static void d(String msg) {
        if (AppConfig.isDebug()) {
            Log.d(LOG_NAME, msg);
        }
    }

    public static void w(String msg) {
        if (AppConfig.isDebug()) {
            Log.w(LOG_NAME, msg);
        }
    }

    public static void i(String msg) {
        if (AppConfig.isDebug()) {
            Log.i(LOG_NAME, msg);
        }
    }

    public static void v(String msg) {
        if (AppConfig.isDebug()) {
            Log.v(LOG_NAME, msg);
        }
    }

    public static void dumpCursor(Cursor cursor) {
        if (AppConfig.isDebug()) {
            // DatabaseUtils.dumpCursor prints the cursor's rows to standard output rather than
            // under the log tag.
            DatabaseUtils.dumpCursor(cursor);
        }
    }
}
