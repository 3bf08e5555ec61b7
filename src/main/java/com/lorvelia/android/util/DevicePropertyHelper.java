package com.lorvelia.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identifiers. Serial number plus Android id is the password of the locally encrypted
 * scores and gifts, so both must stay the same for a device and never throw.
 */
public class DevicePropertyHelper {

    /**
     * Build.SERIAL, which current Android versions report as a fixed "unknown" to apps.
     */
    public static String getSerialNumber() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString can return null; mapping it to "" keeps the password input
        // stable and stops this method from throwing.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
