/*
 * Exercises membership through the JavaScript interface the membership page registers as "android"
 * and through UserWebConnect's static calls, then checks the rows kept in the
 * cmolAppointmentPatient table of the cmAppointment database and what the home screen shows.
 * Interface calls answer later by evaluating NAME_callback(...) in the web view, which answer
 * waits for and parses. Registration runs in a set order: validate the details, send the SMS,
 * verify the PIN, create the user, then log in. The PIN is read from standard output captured
 * while the SMS is sent.
 */
package com.lorvelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.activity.User.UserWebConnect;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Membership (J20) against the stand-in membership server: the pages' calls into the app, the
 * rows the app keeps for the members on the device, and what the home screen makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Robolectric's application, the context every UserWebConnect call and database helper here
     * uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void registerAndLogInThenHomeGreetsTheMember() throws Exception {
        ActivityController<HomeScreenActivity> home = launchHome();
        home.get().findViewById(R.id.btnuserinfo).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(App_Value.getInstance().getURL_Membership(), open.getStringExtra("EXTRA_WEB_URL"));
        memberWebViewActivity page = Robolectric.buildActivity(memberWebViewActivity.class, open).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.basic_web_view_webview));
        // The object the page's scripts reach under the name "android"; its calls are what the
        // page would make.
        memberWebAppInterface android = (memberWebAppInterface) web.getJavascriptInterface("android");

        android.validate_hkid_dob_mobile("{\"hkid\":\"C3456789\",\"dob\":\"1990-03-08\",\"mobile\":\"93456789\",\"type\":\"register\"}");
        assertEquals("Y", answer(web, "validate_hkid_dob_mobile").getString("status"));
        // The SMS text holding the PIN is printed to standard output during the send, so
        // System.out is swapped for a capturing stream and put back in the finally block even if
        // the assertion fails.
        PrintStream console = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            android.send_sms_for_registration();
            assertEquals("Y", answer(web, "send_sms_for_registration").getString("status"));
        } finally {
            System.setOut(console);
        }
        // The PIN is the first run of six digits after "PIN is " in the captured output.
        Matcher pin = Pattern.compile("PIN is (\\d{6})").matcher(sms.toString());
        assertTrue(pin.find());
        android.verify_temp_pin_for_register("{\"temp_pin\":\"" + pin.group(1) + "\"}");
        assertEquals("Y", answer(web, "verify_temp_pin_for_register").getString("status"));
        android.create_user("{\"user_name\":\"leemeiling\",\"password\":\"Secret12\",\"display_name\":\"Mei Ling\","
                + "\"hkid\":\"C3456789\",\"dob\":\"1990-03-08\",\"mobile\":\"93456789\"}");
        assertEquals("Y", answer(web, "create_user").getString("status"));
        android.add_user_by_login_for_register("{\"user_name\":\"leemeiling\",\"password\":\"Secret12\"}");
        assertEquals("Y", answer(web, "add_user_by_login_for_register").getString("status"));

        // Cycling home from pause back to resume makes it read the new login: a welcome and the
        // display name in capitals.
        home.pause().stop().restart().start().resume();
        assertEquals("Welcome", ((TextView) home.get().findViewById(R.id.lblWelcome)).getText().toString());
        assertEquals("MEI LING", ((TextView) home.get().findViewById(R.id.lblLogonUser)).getText().toString());
        // The linked patient is the one the online appointment reads.
        assertEquals("CM0000789", column("Patient_ID", "Login_Status = 1"));
    }

    @Test
    public void creatingAUserIsRefusedOnceTheDeviceHoldsTheMostUsers() throws Exception {
        // Fills the table with getMaxUserNumber rows, each with its own app_user_id (U90, U91,
        // ...), so create_user answers "N" with the limit message naming 5.
        SQLiteDatabase db = new CmolSQLiteOpenHelper(app, "cmAppointment", null).getWritableDatabase();
        for (int i = 0; i < App_Value.getInstance().getMaxUserNumber(); i++) {
            db.execSQL("INSERT INTO cmolAppointmentPatient (Chi_Name, Eng_Name, Mask_Name, Patient_ID, Login_Status, VIP,"
                    + " app_user_id) VALUES ('', '', '', '', 0, '', ?)", new Object[]{"U9" + i});
        }
        JSONObject result = UserWebConnect.create_user(app, "{\"user_name\":\"sixth\",\"password\":\"Secret12\"}");
        assertEquals("N", result.getString("status"));
        assertEquals("The number of users on the mobile phone cannot exceed 5 people", result.getString("msg_en"));
    }

    @Test
    public void syncLogsTheMemberOutLocallyWhenAnotherDeviceLoggedIn() throws Exception {
        launchHome();
        assertEquals("Y", logIn("chantaiman").getString("status"));
        // The same member logs in on another phone.
        Map<String, String> params = new HashMap<>();
        // The request is built the way the handler expects: the device token is encrypted, then
        // the whole JSON is encrypted into content; posting it straight to handler.php records a
        // login from another device.
        params.put("content", TwghApp.encryptAES(new JSONObject().put("fun", "add_user_by_login")
                .put("user_name", "chantaiman").put("password", "Passw0rd")
                .put("device_token", TwghApp.encryptAES("another-phone")).toString()));
        MyFunction.PostData(UserWebConnect.url_membership() + "handler.php", params);

        // A fresh home screen syncs, finds the other login, sets Login_Status to 0, shows the
        // notice and falls back to the no-user label.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals("0", column("Login_Status", "user_name = 'chantaiman'"));
        assertEquals("This account has been logged in on another device",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(app.getString(R.string.user_no_user), ((TextView) home.findViewById(R.id.lblLogonUser)).getText().toString());
    }

    @Test
    public void removingTheActiveUserLogsItOutOnTheServerAndKeepsTheOthers() throws Exception {
        // Two members log in and the second becomes active; removing it with login_status 1 leaves
        // the first in the list, and the profile lookup then answers "N".
        logIn("chantaiman");
        String active = logIn("wongsiuming").getJSONObject("value").getString("app_user_id");
        JSONObject result = UserWebConnect.remove_user(app, "{\"login_status\":\"1\",\"app_user_id\":\"" + active + "\"}");
        assertEquals("Y", result.getString("status"));
        assertEquals(1, UserWebConnect.get_user_list(app).length());
        assertEquals("chantaiman", UserWebConnect.get_user_list(app).getJSONObject(0).getString("user_name"));
        assertEquals("N", UserWebConnect.get_user_profile(app).getString("status"));
    }

    @Test
    public void biometricLoginLogsInTheBioBoundMember() throws Exception {
        // bio_register binds the first member; after the second logs in, bio_login makes the bound
        // member current and sets the second's Login_Status to 0.
        String bound = logIn("chantaiman").getJSONObject("value").getString("app_user_id");
        assertEquals("Y", UserWebConnect.bio_register(app, "{\"app_user_id\":\"" + bound + "\"}").getString("status"));
        logIn("wongsiuming");
        assertEquals("Y", UserWebConnect.bio_login(app).getString("status"));
        assertEquals(bound, UserWebConnect.current_logon_user(app).getString("app_user_id"));
        assertEquals("0", column("Login_Status", "user_name = 'wongsiuming'"));
    }

    /**
     * The members used here share one password; the reply's value object carries the app_user_id
     * that later calls use.
     */
    private JSONObject logIn(String userName) throws Exception {
        return UserWebConnect.add_user_by_login(app, new JSONObject().put("user_name", userName)
                .put("password", "Passw0rd").toString());
    }

    /** The splash runs as at launch and opens the home screen. */
    private ActivityController<HomeScreenActivity> launchHome() {
        // The intent matches what the launcher sends; the first activity the splash starts is
        // taken as home and built from that intent.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent[] next = new Intent[1];
        TestHost.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HomeScreenActivity.class, next[0]).setup();
    }

    /** The reply that the app handed to the page's NAME_callback. */
    private static JSONObject answer(ShadowWebView web, String name) throws Exception {
        // The script looks like NAME_callback("...") with a JavaScript string literal holding
        // JSON; the prefix and closing parenthesis are cut off, JSONTokener reads the literal as a
        // String, which is then parsed as JSON, so
        // validate_hkid_dob_mobile_callback("{\"status\":\"Y\"}") gives {"status":"Y"}.
        String prefix = name + "_callback(";
        TestHost.runUntil(() -> web.getLastEvaluatedJavascript() != null && web.getLastEvaluatedJavascript().startsWith(prefix));
        String script = web.getLastEvaluatedJavascript();
        return new JSONObject((String) new JSONTokener(script.substring(prefix.length(), script.length() - 1)).nextValue());
    }

    /**
     * Opens its own helper on the database the app uses; the column and condition are joined into
     * the query as given, and null comes back when no row matches.
     */
    private String column(String column, String where) {
        SQLiteDatabase db = new CmolSQLiteOpenHelper(app, "cmAppointment", null).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT " + column + " FROM cmolAppointmentPatient WHERE " + where, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
