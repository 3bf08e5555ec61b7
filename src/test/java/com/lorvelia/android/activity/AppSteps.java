package com.lorvelia.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelia.android.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The user's steps that several job tests share: starting the app, the next screen, reading one. */
final class AppSteps {

    /**
     * Starts the app from the launcher, as Android does, and brings up the home screen it opens;
     * what the home screen opens over itself on a first run (the guide, the notification
     * permission) the user has closed.
     */
    static HomeScreenActivity launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        HomeScreenActivity home = open(HomeScreenActivity.class, next());
        // Drops what the home screen started on its own, so next() sees only what the test's steps
        // start.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** The next intent that the app starts, waiting for it. */
    static Intent next() {
        Intent[] next = new Intent[1];
        // Each poll removes the intent it returns.
        TestHost.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // An implicit intent fails here too, with the intent in the message.
        if (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts shown under the view, in screen order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides all its children, whatever their own visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // Any TextView subclass, such as a Button, counts as one text.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text view under the view that shows exactly this text, or null. */
    static TextView find(View view, String text) {
        // Depth first, parent before children, so the first match in screen order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AppSteps() {
    }
}
