package com.lorvelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J25: the legacy portal's login form for the function that MoreAppsActivity names, built from
 * what the stand-in serves; its login and a scanned card open the user's page, and other
 * credentials get the portal's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();


    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void theServedFormLogsInWithHeldCredentialsAndShowsTheRefusalOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        // The splash, then the home screen, which reads the portal's address from the init XML.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // As the CM Queue tile of MoreAppsActivity's functions page sets it.
        MoreAppsActivity.funcName = "cms_queue";

        // The form's labels come from what the test server serves for "cms_queue", which is set
        // above.
        FunctionActivity form = Robolectric.buildActivity(FunctionActivity.class).setup().get();
        assertEquals("Patient number", ((TextView) form.findViewById(R.id.function_login_view)).getText().toString());
        assertEquals("Scan your clinic card", ((TextView) form.findViewById(R.id.scanning_btn)).getText().toString());

        // A wrong password comes first, so the refusal is seen before any page opens.
        logIn(form, "P1234567", "wrong");
        // The login shows its progress dialog at once, and the portal's answer after it.
        TestHost.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("The patient number or password is not correct.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        logIn(form, "P1234567", "herbal88");
        // What else the app starts meanwhile (the splash moving on to home, the help page) is passed over.
        final Intent[] next = new Intent[1];
        TestHost.runUntil(() -> {
            // Each call takes one intent off the queue. Unrelated ones are dropped, and polling
            // goes on until the FunctionView intent turns up.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && new ComponentName(app, FunctionView.class).equals(started.getComponent())) {
                next[0] = started;
            }
            return next[0] != null;
        });

        FunctionView page = Robolectric.buildActivity(FunctionView.class, next[0]).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.func_view)).getLastLoadedUrl();
        // Only the path up to "v=" is checked, so the value after it may differ from run to run.
        assertTrue(url, url.contains("/mobile.app-portal.example/portal/pages/cms_queue/home?v="));

        // A scan after a link button: the card's code, as the camera screen hands it on, logs in too.
        ((ViewGroup) form.findViewById(R.id.more_function_view)).getChildAt(0).performClick();
        // The tap only starts the camera. The scan's result is then built by hand with the "From
        // Scanning" extra, which FunctionView reads.
        form.findViewById(R.id.scanning_btn).performClick();
        Intent scanned = new Intent(app, FunctionView.class).putExtra("From Scanning", "CMQ-0001-2025");
        page = Robolectric.buildActivity(FunctionView.class, scanned).setup().get();
        url = shadowOf((WebView) page.findViewById(R.id.func_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/mobile.app-portal.example/portal/pages/cms_queue/home?v="));
    }

    /**
     * Fills both fields and taps login. It does not wait for the answer.
     */
    private static void logIn(FunctionActivity form, String login, String password) {
        ((EditText) form.findViewById(R.id.function_login)).setText(login);
        ((EditText) form.findViewById(R.id.function_pw)).setText(password);
        form.findViewById(R.id.login_button).performClick();
    }
}
