package com.lorvelia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.BaseActivity;
import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.activity.HomeScreenActivity;
import com.lorvelia.android.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What a test reads off the screen while the app runs: the screens it starts and the messages
 * it shows in dialogs (loading dialogs aside); and the screens a user goes through, brought up as
 * Android would: the start from the launcher to the home screen, and each screen that the app
 * starts.
 */
public final class TestScreens {
    /**
     * Null until home() runs; each call replaces it.
     */
    private static Intent sGuide;

    /**
     * The app as it stands once the splash screen has run, on a phone with this device id; the
     * VIP flag that a previous test's server reply left is cleared.
     */
    public static Application pastTheSplash(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity.setAppOpenFromRootActivity(true);
        // App_Value outlives each test's Application, so its VIP flag has to be reset by hand.
        App_Value.getInstance().setVip("0");
        // This is the Android id that DevicePropertyHelper.getAndroidId reads, and so part of the
        // score password.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        return app;
    }

    /** The next activity the app starts, waiting for it while replies arrive. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Each poll removes the intent it returns, so a started screen is seen once.
        TestHost.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from the launcher and returns the home screen that the splash opens. */
    public static HomeScreenActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup takes MainActivity through create, start and resume, as a launch does.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Consumes the first started screen, which must be the home screen.
        HomeScreenActivity home = open(HomeScreenActivity.class).get();
        // A first run opens the guide over the home screen.
        sGuide = started(BasicWebViewActivity.class);
        return home;
    }

    /** The first-run guide that the last home() opened. */
    public static Intent guide() {
        return sGuide;
    }

    /** The next screen that the app starts, which must be of the given type. */
    public static Intent started(Class<? extends Activity> type) {
        Intent next = nextStarted();
        // The system's permission dialog is not a screen of the app.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = nextStarted();
        }
        // An intent with no component throws NullPointerException here rather than failing the
        // assertion.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Brings up the next screen that the app starts, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    public static List<AlertDialog> alerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        // Dialogs come in the order they were shown, which the index in alertAfter relies on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so loading dialogs must be left out by name.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    /** The alert shown after the first `before` ones, waiting for it. */
    public static AlertDialog alertAfter(int before) {
        TestHost.runUntil(() -> alerts().size() > before);
        // Index 0 is the first alert, so alertAfter(0) waits for any alert.
        return alerts().get(before);
    }

    public static String messageAfter(int before) {
        return shadowOf(alertAfter(before)).getMessage().toString();
    }

    private TestScreens() {
    }
}
