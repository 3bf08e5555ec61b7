package com.lorvelia.android.activity;

import static com.lorvelia.android.TestScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * CM online appointment, information and VIP booking (J17): the service menu's rows, the doctor
 * search and the VIP booking page that hands the booked number back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CmolInformationTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    private Application app;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void pastTheSplash() {
        app = TestScreens.pastTheSplash("test-phone-17");
    }

    @Test
    public void findADoctorBySpecialtyAndName() {
        CmolServiceMenuActivity menu = openMenu(new Intent());
        // The test opens the same "cmAppointment" database that the menu fills, so it can watch
        // the synced rows arrive.
        SQLiteDatabase db = new CmolSQLiteOpenHelper(app, "cmAppointment", null).getReadableDatabase();
        // Waits until all four specialty rows have been synced before the search screen opens, so
        // its spinner is built from the full list.
        TestHost.runUntil(() -> {
            try (Cursor specialties = db.rawQuery("SELECT * FROM cmolAppointmentConfig WHERE code_type = 'specialty'", null)) {
                return specialties.getCount() == 4;
            }
        });
        // Row 2 of the service menu opens the doctor search. The screen is built from the intent
        // that the tap started.
        tapRow(menu, 2);
        CmolSearchDoctorActivity search = Robolectric.buildActivity(CmolSearchDoctorActivity.class, nextStarted()).setup().get();

        Spinner specialty = search.findViewById(R.id.appointment_spinner_specality);
        // Spinner index 2 must hold the expected specialty in the synced order.
        specialty.setSelection(2);
        assertEquals("針灸", specialty.getSelectedItem());
        search.findViewById(R.id.cmol_search_doctor_search).performClick();
        ListView doctors = search.findViewById(R.id.doctor_list);
        // The search answers asynchronously, and this specialty has exactly two doctors.
        TestHost.runUntil(() -> doctors.getAdapter().getCount() == 2);
        // A null convertView makes the adapter build a fresh row for the first doctor.
        TextView name = doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.doctor_name);
        TextView qualifications = doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.professional_quali);
        assertEquals("李嘉欣", name.getText().toString());
        assertEquals("中醫學碩士\n針灸專科證書", qualifications.getText().toString());

        ((EditText) search.findViewById(R.id.doctor_name_input)).setText("王");
        search.findViewById(R.id.cmol_search_doctor_search).performClick();
        // String.valueOf keeps the check false rather than throwing while no toast has been shown
        // yet.
        TestHost.runUntil(() -> "沒有符合搜尋條件的醫師!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A search with no match empties the list instead of keeping the previous results.
        assertEquals(0, doctors.getAdapter().getCount());
    }

    /** The VIP row goes in at 5, moving the guide and maintenance pages one row down. */
    @Test
    public void vipPatientBooksOnTheVipPageAndTheOthersRowsFollowIt() {
        // Without the login extras there is no VIP row, so row 5 is the guide page.
        CmolServiceMenuActivity plain = openMenu(new Intent());
        tapRow(plain, 5);
        assertTrue(nextStarted().getStringExtra("EXTRA_WEB_URL").endsWith("/cmol/cmol_guide/cmol_main.html"));

        // The logged-in patient with a VIP id must match the "loginPid" preference below. The VIP
        // page takes app_pid from this patient.
        new CmolSQLiteOpenHelper(app, "cmAppointment", null).getWritableDatabase().execSQL(
                "INSERT INTO cmolAppointmentPatient (Chi_Name, Eng_Name, Mask_Name, Patient_ID, Login_Status, VIP)"
                        + " VALUES ('李小梅', 'LEE SIU MUI', '李*梅', 'CM00023456', 1, 'VIP0001')");
        app.getSharedPreferences("cmolConfig", 0).edit().putString("loginPid", "CM00023456").commit();
        CmolServiceMenuActivity vip = openMenu(new Intent().putExtra("loginFlag", true).putExtra("isVIP", true)
                .putExtra("VIP", "VIP0001").putExtra("token", "1"));
        // Drops whatever was started before the taps, so nextStarted() returns the intent that the
        // tap started.
        shadowOf(app).clearNextStartedActivities();
        // With the VIP row at 5, maintenance moves from row 6 to row 7.
        tapRow(vip, 7);
        assertTrue(nextStarted().getStringExtra("EXTRA_WEB_URL").endsWith("/cmol/maintenance.html"));
        tapRow(vip, 5);
        Intent vipIntent = nextStarted();
        assertEquals(CmolVIPActivity.class.getName(), vipIntent.getComponent().getClassName());

        CmolVIPActivity booking = Robolectric.buildActivity(CmolVIPActivity.class, vipIntent).setup().get();
        WebView page = booking.findViewById(R.id.basic_web_view_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The device id "test-phone-17" comes from pastTheSplash, and the token and vipid come
        // from the extras. Only the key's position is checked, not its value.
        assertTrue(url, url.contains("/cmol/vip.php?token=1&vipid=VIP0001&imei=test-phone-17&app_pid=CM00023456&key="));
        ((vipJavaScriptInterface) shadowOf(page).getJavascriptInterface("android")).onLoad("AP100000101");
        Intent finish = nextStarted();
        assertEquals(CmolFinishAppointmentActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("AP100000101", finish.getStringExtra("AP"));
    }

    private CmolServiceMenuActivity openMenu(Intent extras) {
        // appType 0 is put first, and the caller's extras are merged over it.
        Intent intent = new Intent(app, CmolServiceMenuActivity.class).putExtra("appType", 0).putExtras(extras);
        CmolServiceMenuActivity menu = Robolectric.buildActivity(CmolServiceMenuActivity.class, intent).setup().get();
        // Starts each test tap from an empty queue of started activities.
        shadowOf(app).clearNextStartedActivities();
        return menu;
    }

    /** A row of the menu list, taps one second apart as the list takes them. */
    static void tapRow(CmolServiceMenuActivity menu, int position) {
        ListView rows = menu.findViewById(R.id.cmolListView);
        // The clock moves on before every tap, including the first one after opening, so no tap
        // falls inside the one-second gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The position is passed as the row id too.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }
}
