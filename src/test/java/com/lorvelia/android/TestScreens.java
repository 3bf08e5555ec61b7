package com.lorvelia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.activity.HomeScreenActivity;
import com.lorvelia.android.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens a user goes through, brought up as Android would: the start from the launcher to
 * the home screen, and each screen that the app starts.
 */
public final class TestScreens {
    private static Intent sGuide;

    /** Starts the app from the launcher and returns the home screen that the splash opens. */
    public static HomeScreenActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        HomeScreenActivity home = open(HomeScreenActivity.class).get();
        // A first run opens the guide over the home screen.
        sGuide = started(BasicWebViewActivity.class);
        return home;
    }

    /** The first-run guide that the last home() opened. */
    public static Intent guide() {
        return sGuide;
    }

    /** Waits for the next screen that the app starts, which must be of the given type. */
    public static Intent started(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // The system's permission dialog is not a screen of the app.
        TestHost.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Brings up the next screen that the app starts, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    private TestScreens() {
    }
}
