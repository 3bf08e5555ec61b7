package com.lorvelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.activity.User.UserWebConnect;
import com.lorvelia.android.zxingScanner.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The CM web services (J18): CmolServiceMenuActivity with appType 1 to 3 loads the service's page
 * for the logged-in patient and hands the page's scanner and back button their results.
 */
@RunWith(RobolectricTestRunner.class)
public class CmWebServiceTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    private static final String CLINIC_CODE = "eyJhbGciOiJIUzI1NiJ9.eyJpc3MiOiJjbS1jbGluaWMifQ.XA_39Bw8FQrskcl7QtkLuybUWH8GnTTxwQsseF4ShYU";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The splash has run, as before any screen that the home grid opens. */
    @Before
    public void afterSplash() {
        BaseActivity.setAppOpenFromRootActivity(true);
    }

    @Test
    public void bookingPageOfTheLoggedInPatientGetsTheScannedBookingBack() throws Exception {
        UserWebConnect.add_user_by_login(app, new JSONObject().put("user_name", "chantaiman")
                .put("password", "Passw0rd").toString());
        CmolServiceMenuActivity booking = open(2);
        ShadowWebView web = shadowOf((WebView) booking.findViewById(R.id.basic_web_view_webview));
        // The page that the stand-in serves for the encrypted patient id and time.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("CHAN TAI MAN (CM0000123)"));
        assertTrue(html.contains("android.openScanner('CM0000123', 'G250001')"));

        ((WebAppInterface) web.getJavascriptInterface("android")).openScanner("CM0000123", "G250001");
        Intent toScanner = shadowOf(booking).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        CmQueueTest.scan(scanner, CLINIC_CODE);
        TestHost.runUntil(scanner::isFinishing);
        shadowOf(booking).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("assign_id(\"CM0000123\", \"G250001\")", web.getLastEvaluatedJavascript());
    }

    /** A phone that has not let the app use the location: the page's first call asks for it. */
    @Test
    public void pageAsksForTheLocationThenGetsIt() {
        CmolServiceMenuActivity booking = open(2);
        ShadowWebView web = shadowOf((WebView) booking.findViewById(R.id.basic_web_view_webview));
        WebAppInterface android = (WebAppInterface) web.getJavascriptInterface("android");
        android.openGPS();
        TestHost.runUntil(() -> web.getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:assignAndroidGPS('0.0', '0.0')", web.getLastLoadedUrl());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(booking).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3916);
        here.setLongitude(113.977);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        android.openGPS();
        TestHost.runUntil(() -> web.getLastLoadedUrl().contains("22.3916"));
        assertEquals("javascript:assignAndroidGPS('22.3916', '113.977')", web.getLastLoadedUrl());
    }

    @Test
    public void refillBackSkipsThePaymentPagesElseAsksBeforeLeaving() {
        CmolServiceMenuActivity refill = open(1);
        WebView view = refill.findViewById(R.id.basic_web_view_webview);
        String index = view.getUrl();
        String payment = index.replace("index.php", "payment.php").replaceFirst("\\?.*", "?rx=RX250311");
        // The history of a web view: the page it was loaded with, then the pages the user went to.
        shadowOf(view).pushEntryToHistory(index);
        shadowOf(view).pushEntryToHistory(payment);
        shadowOf(view).pushEntryToHistory(payment.replace("payment.php", "VPC_3Party_Order.php"));

        // The card gateway goes back one page, the payment page back to where the service began.
        refill.findViewById(R.id.action_bar_left_button).performClick();
        assertEquals(payment, view.getUrl());
        refill.findViewById(R.id.action_bar_left_button).performClick();
        assertEquals(index, view.getUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        refill.findViewById(R.id.action_bar_left_button).performClick();
        assertExitAsked();

        // The other services, and the device's back key, always ask.
        CmolServiceMenuActivity bills = open(3);
        WebView billView = bills.findViewById(R.id.basic_web_view_webview);
        shadowOf(billView).pushEntryToHistory(billView.getUrl());
        shadowOf(billView).pushEntryToHistory(billView.getUrl().replaceFirst("index\\.php.*", "payment.php?bill=1"));
        bills.findViewById(R.id.action_bar_left_button).performClick();
        assertExitAsked();
        refill.onBackPressed();
        assertExitAsked();
    }

    private CmolServiceMenuActivity open(int appType) {
        Intent intent = new Intent(app, CmolServiceMenuActivity.class).putExtra("loginFlag", false)
                .putExtra("appType", appType);
        CmolServiceMenuActivity screen = Robolectric.buildActivity(CmolServiceMenuActivity.class, intent).setup().get();
        // Left aside: the loading dialog of the menu that these services hide.
        ShadowAlertDialog.reset();
        return screen;
    }

    private void assertExitAsked() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.webapp_exitmsg), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        ShadowAlertDialog.reset();
    }
}
