package com.lorvelia.android.activity;

import static com.lorvelia.android.TestScreens.alertAfter;
import static com.lorvelia.android.TestScreens.alerts;
import static com.lorvelia.android.TestScreens.messageAfter;
import static com.lorvelia.android.TestScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.activity.User.UserWebConnect;
import com.lorvelia.android.adapter.MoreAppsAdapter;
import com.lorvelia.android.data.provider.CmolDownloader;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.data.provider.TwghContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CM online appointment, access and patients (J14): the login screen, the service menu with the
 * patient's header and today's appointments, the online-booking switch of the init XML, the
 * single-device rule and the config rows kept on the phone, against the stand-in handler.
 */
@RunWith(RobolectricTestRunner.class)
public class CmolAccessTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void pastTheSplash() {
        app = TestScreens.pastTheSplash("test-phone-11");
    }

    @Test
    public void loginOpensTheMenuWithThePatientAndTodaysAppointments() {
        CmolLoginActivity login = openLogin();
        login(login, "CM00012345", "123456");

        Intent menuIntent = nextStarted();
        assertEquals(CmolServiceMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        CmolServiceMenuActivity menu = Robolectric.buildActivity(CmolServiceMenuActivity.class, menuIntent).setup().get();
        TextView today = menu.findViewById(R.id.today_appointment_number);
        TestHost.runUntil(() -> today.getVisibility() == View.VISIBLE);
        assertEquals("1", today.getText().toString());
        assertEquals("陳大文 (CHAN TAI MAN)", text(menu, R.id.cmol_patient_name_data));
        assertEquals("CM00012345", text(menu, R.id.cmol_patient_id_data));
    }

    @Test
    public void loginAndRegistrationAnswerAsTheCodeHasThem() {
        CmolLoginActivity login = openLogin();
        int shown = alerts().size();
        login(login, "CM00012345", "999999");
        assertEquals("到診人號碼/密碼錯誤 請重新輸入", messageAfter(shown++));

        type(login, R.id.register_pid, "CM00034567");
        login.findViewById(R.id.register).performClick();
        assertEquals("請輸入所需資料\n接收密碼短訊電話號碼; 出生年份; 出生月份; 出生日子; 香港身份證號碼; ", messageAfter(shown++));

        register(login, "90000000");
        assertEquals("所輸入的資料不正確，請重新嘗試", messageAfter(shown++));
        register(login, "95678901");
        assertEquals("已發送短信，請按指示輸入密碼登入", messageAfter(shown++));
        assertEquals("CM00034567", text(login, R.id.loginPID));
        register(login, "95678901");
        messageAfter(shown++);
        register(login, "95678901");
        assertEquals("登記次數已達上限，請在稍後再試", messageAfter(shown));
    }

    @Test
    public void passwordChangeChecksLengthsAndMatchBeforeAsking() {
        CmolLoginActivity login = openLogin();
        login.findViewById(R.id.change_pw_button).performClick();
        int shown = alerts().size();
        changePassword(login, "CM0004567", "246810", "135790", "135790");
        assertEquals("到診人號碼或密碼長度不足，請重新嘗試", messageAfter(shown++));
        changePassword(login, "CM00045678", "246810", "135790", "135791");
        assertEquals("請輸入一致的新密碼", messageAfter(shown++));
        changePassword(login, "CM00045678", "111111", "135790", "135790");
        assertEquals("到診人號碼/密碼錯誤 請重新輸入", messageAfter(shown++));
        changePassword(login, "CM00045678", "246810", "135790", "135790");
        assertEquals("已成功更改密碼，請重新登入", messageAfter(shown));

        login(login, "CM00045678", "135790");
        assertEquals(CmolServiceMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void onlineBookingTileFollowsTheInitSwitch() {
        addSubApp("CM Online Booking", "cms_online_appointment_android");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(app, HomeScreenActivity.class)).setup().get();
        shadowOf(app).clearNextStartedActivities();
        AdapterView<?> grid = home.findViewById(R.id.more_apps_gridview);
        TestHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        try {
            TestServer.editData("init_config.xml", "<cms_online_appointment>1<", "<cms_online_appointment>2<");
            tapFirst(grid);
            assertTrue(nextStarted().getStringExtra("EXTRA_WEB_URL").endsWith("/cmol/notavailable.html"));

            // "0": only a device that a VIP patient uses may go on; this one is refused.
            TestServer.editData("init_config.xml", "<cms_online_appointment>2<", "<cms_online_appointment>0<");
            tapFirst(grid);
            Intent access = nextStarted();
            assertEquals(CmolServiceMenuActivity.class.getName(), access.getComponent().getClassName());
            Robolectric.buildActivity(CmolServiceMenuActivity.class, access).setup();
            assertTrue(nextStarted().getStringExtra("EXTRA_WEB_URL").endsWith("/cmol/notavailable.html"));

            TestServer.editData("init_config.xml", "<cms_online_appointment>0<", "<cms_online_appointment>1<");
            tapFirst(grid);
            Intent menu = nextStarted();
            assertEquals(CmolServiceMenuActivity.class.getName(), menu.getComponent().getClassName());
            assertEquals(0, menu.getIntExtra("appType", -1));
            assertFalse(menu.getBooleanExtra("loginFlag", true));
        } finally {
            TestServer.editData("init_config.xml", "<cms_online_appointment>2<", "<cms_online_appointment>1<");
            TestServer.editData("init_config.xml", "<cms_online_appointment>0<", "<cms_online_appointment>1<");
        }
    }

    /** Logged in here, the patient goes on from More apps until another phone logs in (err 3). */
    @Test
    public void anotherPhoneLeavesTheChoiceToLogInAgainOrLogOut() throws IOException {
        addSubApp("CM Online Booking", "cms_online_appointment_android");
        MoreAppsAdapter.isFunction(true);
        app.getSharedPreferences("AgreeDisclaimFlag", 0).edit().putInt("AgreeDisclaimFlagValue", 1).commit();
        login(openLogin(), "CM00023456", "654321");
        nextStarted();
        tapFirst(moreApps());
        Intent goesOn = nextStarted();
        assertEquals(CmolServiceMenuActivity.class.getName(), goesOn.getComponent().getClassName());
        assertTrue(goesOn.getBooleanExtra("loginFlag", false));
        assertEquals("VIP0001", goesOn.getStringExtra("VIP"));
        assertEquals("test-phone-11", goesOn.getStringExtra("imei"));

        String handler = TestServer.start() + "/mobile.clinic.example/cmol/handler.php?fun=";
        new URL(handler + "enquiry_patient&u=CM00023456&pw=654321&tok=1&imei=other-phone&dt=1").openStream().close();
        new URL(handler + "updateIMEI&pid=CM00023456&newIMEI=other-phone").openStream().close();
        askedAboutTheOtherPhone().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted();
        assertEquals(CmolLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", login.getStringExtra("pid"));

        askedAboutTheOtherPhone().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent menu = nextStarted();
        assertEquals(CmolServiceMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertFalse(menu.getBooleanExtra("loginFlag", true));
        SQLiteDatabase db = new CmolSQLiteOpenHelper(app, "cmAppointment", null).getReadableDatabase();
        try (Cursor loggedIn = db.rawQuery("SELECT * FROM cmolAppointmentPatient WHERE Login_Status = 1", null)) {
            assertEquals(0, loggedIn.getCount());
        }
    }

    /** A VIP member, logged in for the membership, goes from home's tile to the VIP page of the member's patient. */
    @Test
    public void vipMemberGoesFromHomeToTheVipPageOfThePatient() throws Exception {
        addSubApp("CM Online Booking", "cms_online_appointment_android");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(app, HomeScreenActivity.class)).setup().get();
        UserWebConnect.add_user_by_login(app, new JSONObject().put("user_name", "vipmember")
                .put("password", "Passw0rd").toString());
        AdapterView<?> grid = home.findViewById(R.id.more_apps_gridview);
        TestHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        shadowOf(app).clearNextStartedActivities();
        tapFirst(grid);
        CmolInformationTest.tapRow(Robolectric.buildActivity(CmolServiceMenuActivity.class, nextStarted()).setup().get(), 5);

        CmolVIPActivity vip = Robolectric.buildActivity(CmolVIPActivity.class, nextStarted()).setup().get();
        String url = shadowOf((WebView) vip.findViewById(R.id.basic_web_view_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("vipid=VIP0001&imei=test-phone-11&app_pid=CM00023456&"));
        assertTrue(CmolBookingTest.get(url).contains("李小梅 (VIP0001)"));
    }

    /** The download keeps the look-up rows but drops the clinics, which the menu then fills itself. */
    @Test
    public void configRowsKeptAndDroppedAsDownloadedThenRefreshed() {
        SQLiteDatabase db = new CmolSQLiteOpenHelper(app, "cmAppointment", null).getWritableDatabase();
        new CmolDownloader(Robolectric.setupActivity(Activity.class), db)
                .execute("listClinic", "listAppDate", "listCMP", "listSpecialty", "listClinicAddress");
        TestHost.runUntil(() -> rows(db, "clinicaddress") == 6 && rows(db, "specialty") == 4
                && rows(db, "cmp") == 4 && rows(db, "appdate") > 0);
        assertEquals(0, rows(db, "clinic"));

        // The day's download is done, so the menu only refreshes the clinics: the centres, then the
        // mobile clinics, with one blank first choice left of the two.
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        app.getSharedPreferences("cmolConfig", 0).edit().putString("CONFIG_DATE", tomorrow).commit();
        Robolectric.buildActivity(CmolServiceMenuActivity.class, new Intent(app, CmolServiceMenuActivity.class)
                .putExtra("loginFlag", false).putExtra("appType", 0)).setup();
        TestHost.runUntil(() -> rows(db, "clinic") == 7);
        assertEquals(3, rowsWhere(db, "code_type = 'clinic' AND code_id LIKE '%MC%'"));
        assertEquals(1, rowsWhere(db, "code_type = 'clinic' AND code_id = ''"));
        assertEquals(6, rows(db, "clinicaddress"));
    }

    private CmolLoginActivity openLogin() {
        return Robolectric.buildActivity(CmolLoginActivity.class, new Intent(app, CmolLoginActivity.class)
                .putExtra("pid", "").putExtra("isReg", false)).setup().get();
    }

    private static void login(CmolLoginActivity login, String pid, String password) {
        type(login, R.id.loginPID, pid);
        type(login, R.id.pw, password);
        login.findViewById(R.id.login).performClick();
    }

    private static void register(CmolLoginActivity login, String mobile) {
        type(login, R.id.register_pid, "CM00034567");
        type(login, R.id.register_mobile, mobile);
        type(login, R.id.register_year, "1990");
        type(login, R.id.register_month, "01");
        type(login, R.id.register_day, "01");
        type(login, R.id.hkid, "E3456780");
        login.findViewById(R.id.register).performClick();
    }

    private static void changePassword(CmolLoginActivity login, String pid, String password, String newPassword,
                                       String confirm) {
        type(login, R.id.loginPID, pid);
        type(login, R.id.pw, password);
        type(login, R.id.change_pw, newPassword);
        type(login, R.id.confirm_pw, confirm);
        login.findViewById(R.id.confirm_change_pw_button).performClick();
    }

    private AdapterView<?> moreApps() {
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, new Intent(app, MoreAppsActivity.class))
                .setup().get();
        AdapterView<?> grid = more.findViewById(R.id.more_apps_gridview);
        TestHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        return grid;
    }

    private AlertDialog askedAboutTheOtherPhone() {
        AdapterView<?> grid = moreApps();
        int shown = alerts().size();
        tapFirst(grid);
        AlertDialog dialog = alertAfter(shown);
        assertEquals(app.getString(R.string.cmol_login_in_other_device), shadowOf(dialog).getMessage());
        return dialog;
    }

    private void addSubApp(String name, String identifier) {
        ContentValues row = new ContentValues();
        row.put(TwghContent.SubAppListRecord.Columns.APP_ID.getName(), "AP000002");
        row.put(TwghContent.SubAppListRecord.Columns.APP_NAME_EN.getName(), name);
        row.put(TwghContent.SubAppListRecord.Columns.APP_NAME_TC.getName(), name);
        row.put(TwghContent.SubAppListRecord.Columns.APP_NAME_SC.getName(), name);
        row.put(TwghContent.SubAppListRecord.Columns.APP_ICON_LINK.getName(), "");
        row.put(TwghContent.SubAppListRecord.Columns.ANDROID_LINK.getName(), "appactivity");
        row.put(TwghContent.SubAppListRecord.Columns.ANDROID_IDENTIFIER.getName(), identifier);
        app.getContentResolver().insert(TwghContent.SubAppListRecord.CONTENT_URI, row);
    }

    private static void tapFirst(AdapterView<?> grid) {
        grid.performItemClick(grid.getAdapter().getView(0, null, (ViewGroup) grid), 0, 0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(SQLiteDatabase db, String type) {
        return rowsWhere(db, "code_type = '" + type + "'");
    }

    private static int rowsWhere(SQLiteDatabase db, String where) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM cmolAppointmentConfig WHERE " + where, null)) {
            return cursor.getCount();
        }
    }
}
