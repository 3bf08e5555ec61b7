package com.lorvelia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;

import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.BaseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What a test reads off the screen while the app runs: the screens it starts and the messages
 * it shows in dialogs (loading dialogs aside).
 */
public final class TestScreens {

    /**
     * The app as it stands once the splash screen has run, on a phone with this device id; the
     * VIP flag that a previous test's server reply left is cleared.
     */
    public static Application pastTheSplash(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity.setAppOpenFromRootActivity(true);
        App_Value.getInstance().setVip("0");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        return app;
    }

    /** The next activity the app starts, waiting for it while replies arrive. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        TestHost.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static List<AlertDialog> alerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    /** The alert shown after the first `before` ones, waiting for it. */
    public static AlertDialog alertAfter(int before) {
        TestHost.runUntil(() -> alerts().size() > before);
        return alerts().get(before);
    }

    public static String messageAfter(int before) {
        return shadowOf(alertAfter(before)).getMessage().toString();
    }

    private TestScreens() {
    }
}
