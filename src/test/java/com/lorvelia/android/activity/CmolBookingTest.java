/*
 * Exercises the CM online appointment screens in Robolectric against the local test server. Before
 * each test a patient is logged in, with the test's device id registered for them on the server.
 * The search, timetable, confirm, payment and finish activities are then built directly from the
 * intents the previous screen would hand on. Server state is changed through plain HTTP calls, as
 * another client would change it. Pages the app would load in a WebView are fetched the same way;
 * the onLoad call in their script is extracted by regex and invoked on the app's JavaScript bridge
 * by reflection. The PostingWebView shadow records what the app posts.
 */
package com.lorvelia.android.activity;

import static com.lorvelia.android.TestScreens.alertAfter;
import static com.lorvelia.android.TestScreens.alerts;
import static com.lorvelia.android.TestScreens.messageAfter;
import static com.lorvelia.android.TestScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PaymentGateway;

/**
 * CM online appointment, booking (J15), my appointments (J16) and online payment (J19) against
 * the stand-in: the earliest time booked through the booking page, the timetable grid, a ticket
 * cancelled and moved, the fee paid by FPS, and how the finish screen and the payment choice read
 * what they are handed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CmolBookingTest.PostingWebView.class)
public class CmolBookingTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Registered for the patient on the server and stored as the app's IMEI, so both agree that
     * this phone holds the session.
     */
    private static final String DEVICE = "test-phone-12";
    /** A patient of the stand-in whom no other test uses, with two appointments to come. */
    private static final String PID = "CM0000456";
    /**
     * Captures the single-quoted argument of the page's onLoad call. For example,
     * android.onLoad('AP100000123') yields AP100000123.
     */
    private static final Pattern ON_LOAD = Pattern.compile("android\\.onLoad\\('([^']*)'\\)");

    private Application app;
    private String cmol;

    /** The web view engine's part: the page that the app posts (the renderer is not rebuilt). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read them after the app has posted. Each post replaces the
         * previous values.
         */
        static String sUrl;
        static byte[] sBody;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            sUrl = url;
            sBody = body;
        }
    }

    @BeforeClass
    public static void startServer() {
        // The @Before method starts the server as well; here it only ensures the server is up
        // before the class runs.
        TestServer.start();
        // A spinner tells its listener of a selection after layout, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinnersAsBefore() {
        // Cleared after the class so other test classes keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void patientLoggedIn() {
        // The screens below are built directly on this Application, skipping the splash.
        app = TestScreens.pastTheSplash(DEVICE);
        cmol = TestServer.start() + "/mobile.clinic.example/cmol/";
        get(cmol + "handler.php?fun=updateIMEI&pid=" + PID + "&newIMEI=" + DEVICE);
        // commit writes synchronously, so the screens read these values on their first access.
        app.getSharedPreferences("cmolConfig", 0).edit().putString("IMEI", DEVICE).putString("loginPid", PID)
                .putString("existingAppointmentNo", "0").commit();
    }

    @Test
    public void bookTheDoctorsEarliestTime() {
        // Loads the clinic configuration that the search spinners are filled from.
        openServiceMenu();
        CmolAppointmentMenuActivity search = Robolectric.buildActivity(CmolAppointmentMenuActivity.class,
                new Intent(app, CmolAppointmentMenuActivity.class).putExtra("pid", PID).putExtra("token", "1")
                        .putExtra("isChangeAppointment", false)).setup().get();
        // The clinic is chosen before the doctor, and select waits until the label appears in the
        // spinner's adapter.
        select(search.findViewById(R.id.appointment_spinner_clinic), "九龍中醫診所");
        select(search.findViewById(R.id.appointment_spinner_doctor), "陳志明");
        // The earliest-time button skips the timetable and goes straight to the confirm screen.
        search.findViewById(R.id.recent_appointment).performClick();

        Intent confirm = nextStarted();
        assertEquals(CmolAppointmentConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The doctor chosen by name reaches the confirm screen as uid D01.
        assertEquals("D01", confirm.getStringExtra("uid"));
        Intent finish = book(confirm);
        String number = finish.getStringExtra("AP");
        assertTrue(number, number.matches("AP\\d{9}"));
        CmolFinishAppointmentActivity done = Robolectric.buildActivity(CmolFinishAppointmentActivity.class, finish).setup().get();
        assertEquals(number, text(done, R.id.booking_id));
        // The new number must also appear in the patient's appointment record fetched from the
        // server.
        assertTrue(get(cmol + "handler.php?fun=appointment_record_nopayment&pid=" + PID + "&imei=" + DEVICE + "&flag=0")
                .contains(number));
    }

    /** A session with every time taken shows full, one with times shows them, no session N/A. */
    @Test
    public void timetableGridShowsFreeFullAndMissingSessions() {
        // A Monday, Wednesday or Friday, the days the timetable tests expect D01 to hold sessions
        // at KWC.
        LocalDate day = next(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY);
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        get(cmol + "handler.php?fun=updateIMEI&pid=CM0000789&newIMEI=another-phone");
        // Ten quarter-hour times from 0930 to 1145, all booked so that the morning session is
        // full.
        for (String time : new String[]{"0930", "0945", "1000", "1015", "1030", "1045", "1100", "1115", "1130", "1145"}) {
            post(cmol + "schedulebook_nopayment.php", "pid=CM0000789&bookid=D01-" + date + "-" + time
                    + "&clinic=KWC&ward=1&spec=MEC&imei=another-phone");
        }
        CmolAppointmentTimetableActivity timetable = timetable(day);
        AdapterView<?> grid = timetable.findViewById(R.id.cmoltimetableGridView);
        TestHost.runUntil(() -> grid.getAdapter().getCount() > 3);
        // Cells run three to a row. The full morning session shows Full and then X, the afternoon
        // shows free times, and a column with no session shows N/A.
        assertEquals(Arrays.asList("Full", "1400", "N/A", "X", "1415", "X"),
                Arrays.asList(cell(grid, 0), cell(grid, 1), cell(grid, 2), cell(grid, 3), cell(grid, 4), cell(grid, 5)));
        // Twelve rows of three cells each.
        assertEquals(12 * 3, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(0, null, (ViewGroup) grid), 0, 0);
        // Tapping a Full cell starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A time that another patient holds by now is neither opened nor booked: the lock's reply decides. */
    @Test
    public void timeHeldByAnotherPatientIsNotBooked() {
        LocalDate day = next(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY);
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        CmolAppointmentTimetableActivity timetable = timetable(day);
        AdapterView<?> grid = timetable.findViewById(R.id.cmoltimetableGridView);
        TestHost.runUntil(() -> grid.getAdapter().getCount() > 3);
        // 1400 is still shown free, so the grid predates the lock taken next.
        assertEquals("1400", cell(grid, 1));
        get(cmol + "handler.php?fun=updateIMEI&pid=CM0000789&newIMEI=another-phone");
        get(cmol + "handler.php?fun=lockSlot&m=1&pid=CM0000789&bookid=D01-" + date + "-1400&imei=another-phone&dt=1&clinic=KWC&tok=1");
        String taken = app.getString(R.string.cmol_lock_timeslot);
        // a tap within a second of the last one is ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Counting alerts first lets messageAfter pick up only a dialog shown after the tap.
        int shown = alerts().size();
        grid.performItemClick(grid.getAdapter().getView(1, null, (ViewGroup) grid), 1, 1);
        // The tap is answered by the server's lock check, not by the stale grid.
        assertEquals(taken, messageAfter(shown));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a patient with no appointment, so that only the lock stands in the way
        get(cmol + "handler.php?fun=updateIMEI&pid=CM00034567&newIMEI=" + DEVICE);
        shown = alerts().size();
        confirmScreen(confirmIntent("D01", "KWC", "1", "MEC", date, "1400").putExtra("pid", "CM00034567"))
                .findViewById(R.id.cmol_confirm).performClick();
        assertEquals(taken, messageAfter(shown));
    }

    /** Logged in on another phone since, the patient is told so and the booking screens close. */
    @Test
    public void expiredSessionClosesTheTimetable() {
        get(cmol + "handler.php?fun=updateIMEI&pid=" + PID + "&newIMEI=another-phone");
        int shown = alerts().size();
        CmolAppointmentTimetableActivity timetable = timetable(next(DayOfWeek.MONDAY));
        AlertDialog expired = alertAfter(shown);
        assertEquals("登入時段已過，請重新登入。", shadowOf(expired).getMessage().toString());
        // The neutral button dismisses the dialog and closes the screen; idle runs the click's
        // posted work.
        expired.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timetable.isFinishing());
    }

    @Test
    public void ticketShowsItsCodesAndCancelMovesItToCancelled() throws Exception {
        openServiceMenu();
        CmolMyAppointmentActivity mine = Robolectric.buildActivity(CmolMyAppointmentActivity.class,
                new Intent(app, CmolMyAppointmentActivity.class).putExtra("token", "1").putExtra("pid", PID)
                        .putExtra("vipid", "").putExtra("isVIP", false)).setup().get();
        ListView list = mine.findViewById(R.id.fragmentMyAppointment).findViewById(R.id.list);
        View ticket = row(list, "AP100000051");
        // Tapping the ticket expands it so that its QR and bar codes are drawn.
        list.performItemClick(ticket, rowOf(list, "AP100000051"), 0);
        ImageView qr = ticket.findViewById(R.id.qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR bitmap decodes back to the booking number itself.
        assertEquals("AP100000051", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertNotNull(((ImageView) ticket.findViewById(R.id.bar_code)).getDrawable());

        int shown = alerts().size();
        ticket.findViewById(R.id.change_booking_btn).performClick();
        // Post-increment: this call waits for the dialog after the current count, then moves the
        // count past it for the next wait.
        alertAfter(shown++).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent change = nextStarted();
        assertEquals(CmolAppointmentMenuActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("isChangeAppointment", false));
        // The change screen receives the number without its AP prefix.
        assertEquals("100000051", change.getStringExtra("ap"));

        ticket.findViewById(R.id.cancel_btn).performClick();
        alertAfter(shown++).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cancelling shows a confirmation, then a result dialog closed with its neutral button.
        alertAfter(shown).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The list reloads from the server, and the cancelled ticket must be gone before the
        // cancelled tab is opened.
        TestHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && rowOf(list, "AP100000051") < 0);
        mine.findViewById(R.id.fragmentMyAppointment).findViewById(R.id.cmol_cancelled_appointment).performClick();
        TestHost.runUntil(() -> rowOf(list, "AP100000051") >= 0);
        // In the cancelled list the row's cancel marker is visible.
        assertEquals(View.VISIBLE, row(list, "AP100000051").findViewById(R.id.cancel).getVisibility());
    }

    /** The change's plain-text number goes through Volley's parse error; a refusal is a JSON object. */
    @Test
    public void changeReadsTheNewNumberOrFails() {
        openServiceMenu();
        String date = next(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SATURDAY).format(DateTimeFormatter.BASIC_ISO_DATE);
        // Change mode: the confirm screen replaces booking 100000052 with a D03 time at NTC.
        Intent change = confirmIntent("D03", "NTC", "2", "BON", date, "1400").putExtra("isChangeAppointment", true)
                .putExtra("ap", "100000052").putExtra("bookFrom", "網上預約");
        Intent finish = submit(change);
        String number = finish.getStringExtra("AP");
        assertTrue(number, number.matches("AP\\d{9}"));
        // flag=1 lists the replaced appointment.
        assertTrue(get(cmol + "handler.php?fun=appointment_record_nopayment&pid=" + PID + "&imei=" + DEVICE + "&flag=1")
                .contains("AP100000052"));

        // The new appointment may not be changed again, and its time is taken.
        Intent again = submit(confirmIntent("D03", "NTC", "2", "BON", date, "1400").putExtra("isChangeAppointment", true)
                .putExtra("ap", number.substring(2)).putExtra("bookFrom", "網上預約"));
        CmolFinishAppointmentActivity failed = Robolectric.buildActivity(CmolFinishAppointmentActivity.class, again).setup().get();
        // The failure text is shown in place of a booking number.
        assertEquals(app.getString(R.string.cmol_appoitnemtn_fail), text(failed, R.id.booking_id));
    }

    @Test
    public void paidByFpsTheBookingIsMadeAndUnpaidItWaits() throws Exception {
        // Turns on online payment in the server's config for this test only; the finally block
        // turns it off again.
        TestServer.editData("init_config.xml", "<cms_online_appointment_payment>0<", "<cms_online_appointment_payment>1<");
        try {
            openServiceMenu();
            String date = next(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY).format(DateTimeFormatter.BASIC_ISO_DATE);
            CmolAppointmentConfirmActivity confirm = confirmScreen(confirmIntent("D04", "HKC", "1", "ACU", date, "1430"));
            int shown = alerts().size();
            confirm.findViewById(R.id.cmol_confirm).performClick();
            // With payment on, a dialog titled with the doctor's message appears before the
            // payment choice.
            AlertDialog message = alertAfter(shown++);
            assertEquals("醫師訊息", shadowOf(message).getTitle().toString());
            message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent choice = nextStarted();
            assertEquals(PaymentActivity.class.getName(), choice.getComponent().getClassName());
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, choice).setup().get();
            // Row 2 is FPS, as paymentChoiceAnswersWithItsResultCode maps the rows.
            Intent fps = choose(payment, 2);
            // Hands the choice back to the confirm screen with result code 1, as PaymentActivity
            // answers.
            shadowOf(confirm).receiveResult(choice, 1, fps);

            ResolveInfo bank = new ResolveInfo();
            bank.activityInfo = new ActivityInfo();
            bank.activityInfo.packageName = "phone.bank";
            bank.activityInfo.name = "phone.bank.FpsPayment";
            // Registers a fake bank activity for the hk.com.hkicl action, so the web screen finds
            // an app to offer in its chooser.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("hk.com.hkicl"), bank);
            Intent web = nextStarted();
            BasicWebViewActivity page = Robolectric.buildActivity(BasicWebViewActivity.class, web).setup().get();
            Intent chooser = nextStarted();
            // The chooser wraps the payment intent that the bank app would receive.
            Intent payApp = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals("hk.com.hkicl", payApp.getAction());
            String payload = payApp.getStringExtra("url");
            // The text after "?b=" is Base64-decoded and split on commas, and the fifth field is
            // the payment id. For a,b,c,d,e the id is e.
            String payId = new String(Base64.decode(payload.substring(payload.indexOf("?b=") + 3), Base64.DEFAULT),
                    StandardCharsets.UTF_8).split(",")[4];

            WebView view = page.findViewById(R.id.basic_web_view_webview);
            String enquiry = shadowOf(view).getLastLoadedUrl();
            assertTrue(enquiry, enquiry.contains("/cmol/fps_payment.php?b="));
            // Before payment the enquiry page carries no onLoad call.
            assertNull(onLoadIn(get(enquiry)));
            shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
            // Returning from the bank app with RESULT_CANCELED while still unpaid shows the FPS
            // error.
            assertEquals(app.getString(R.string.cmol_fps_error), shadowOf(alertAfter(shown)).getMessage().toString());

            PaymentGateway.pay(payId);
            // Once paid, the enquiry page carries onLoad, and handing its value to the bridge
            // starts the finish screen.
            onLoad(shadowOf(view).getJavascriptInterface("android"), onLoadIn(get(enquiry)));
            String number = nextStarted().getStringExtra("AP");
            assertTrue(number, number.matches("AP\\d{9}"));
        } finally {
            TestServer.editData("init_config.xml", "<cms_online_appointment_payment>1<", "<cms_online_appointment_payment>0<");
            // App_Value keeps the payment flag in memory, so it is reset along with the config
            // file.
            App_Value.getInstance().set_online_appointment_payment("0");
        }
    }

    @Test
    public void paymentChoiceAnswersWithItsResultCode() {
        // Row 0 finishes nothing; rows 1 to 3 answer result code 1 with these pay_result values.
        String[] results = {null, "pay_by_creditcard", "pay_by_fps", "pay_by_cancel"};
        for (int row = 0; row < results.length; row++) {
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
            // For row 0 the result intent is not read, since the screen has not finished.
            Intent result = choose(payment, row);
            assertEquals(results[row] != null, payment.isFinishing());
            if (results[row] != null) {
                assertEquals(1, shadowOf(payment).getResultCode());
                assertEquals(results[row], result.getStringExtra("pay_result"));
            }
        }
    }

    /** The number handed to onLoad shows, unless it is a JSON reply, the failure number, err or too long. */
    @Test
    public void finishScreenReadsWhatThePageHandsOn() {
        String fail = app.getString(R.string.cmol_appoitnemtn_fail);
        // Each case pairs the AP extra with the text shown. A valid number shows as is; JSON after
        // AP, an all-zero number, err or a too-long number shows the failure text.
        String[][] cases = {{"AP100000123", "AP100000123"}, {"AP{\"err\":\"1\"}", fail}, {"AP0000000000", fail},
                {"err", fail}, {"AP1234567890123", fail}};
        for (String[] c : cases) {
            Intent finish = new Intent(app, CmolFinishAppointmentActivity.class).putExtra("AP", c[0]).putExtra("pid", PID)
                    .putStringArrayListExtra("dataList", new ArrayList<>(Arrays.asList("九龍中醫診所", "陳志明", "內科",
                            "2026-01-02", "10:00", "")));
            assertEquals(c[0], c[1], text(Robolectric.buildActivity(CmolFinishAppointmentActivity.class, finish).setup().get(),
                    R.id.booking_id));
        }
    }

    @Test
    public void blockedPatientIsToldAndTheScreenCloses() {
        openServiceMenu();
        String date = next(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY).format(DateTimeFormatter.BASIC_ISO_DATE);
        // CM00045678 is a patient the server refuses for missed appointments.
        CmolAppointmentConfirmActivity confirm = confirmScreen(confirmIntent("D02", "KWC", "1", "MEC", date, "1900")
                .putExtra("pid", "CM00045678"));
        confirm.findViewById(R.id.cmol_confirm).performClick();
        // The refusal comes as a toast, and the confirm screen closes itself.
        TestHost.runUntil(confirm::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("由於兩個月內三次缺席預約"));
    }

    // ---- the app's screens ----

    private void openServiceMenu() {
        // appType 0 opens the appointment menu, which downloads the configuration into local
        // SQLite.
        Robolectric.buildActivity(CmolServiceMenuActivity.class, new Intent(app, CmolServiceMenuActivity.class)
                .putExtra("appType", 0)).setup();
        TestHost.runUntil(() -> {
            try (Cursor clinics = new CmolSQLiteOpenHelper(app, "cmAppointment", null).getReadableDatabase()
                    .rawQuery("SELECT * FROM cmolAppointmentConfig WHERE code_type = 'clinic'", null)) {
                // Seven clinic rows in the local table mark the configuration download as
                // complete.
                return clinics.getCount() == 7;
            }
        });
        // Drops whatever the menu started, so the next nextStarted call sees only the screen under
        // test.
        shadowOf(app).clearNextStartedActivities();
    }

    private static void select(Spinner spinner, String label) {
        // An array lets the lambda record the index it finds.
        int[] position = {-1};
        TestHost.runUntil(() -> {
            // The adapter may be null or still filling, so every poll rescans it. With duplicate
            // labels the last match wins.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (label.equals(spinner.getAdapter().getItem(i))) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        spinner.setSelection(position[0]);
        // The spinner tells its listener after the next layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Doctor D01's timetable at the Kowloon clinic on the day, as the search opens it. */
    private CmolAppointmentTimetableActivity timetable(LocalDate day) {
        return Robolectric.buildActivity(CmolAppointmentTimetableActivity.class,
                new Intent(app, CmolAppointmentTimetableActivity.class).putExtra("doctor", "陳志明").putExtra("clinic", "九龍中醫診所")
                        .putExtra("date", day.toString()).putExtra("speciality", "內科").putExtra("pid", PID).putExtra("uid", "D01")
                        .putExtra("clinicCode", "KWC").putExtra("ward", "1").putExtra("specialityId", "MEC")
                        .putExtra("dateId", day.format(DateTimeFormatter.BASIC_ISO_DATE)).putExtra("token", "1")
                        .putExtra("mob_centre", "")).setup().get();
    }

    /** The extras that the timetable hands the confirm screen for a time of the doctor. */
    private Intent confirmIntent(String uid, String clinicCode, String ward, String spec, String date, String time) {
        // bid joins uid, date and time with hyphens, e.g. D01-yyyyMMdd-1400.
        return new Intent(app, CmolAppointmentConfirmActivity.class).putExtra("clinic", "").putExtra("date", date)
                .putExtra("speciality", "").putExtra("doctor", uid).putExtra("time", time).putExtra("pid", PID)
                .putExtra("uid", uid).putExtra("bid", uid + "-" + date + "-" + time).putExtra("mob_centre", "")
                .putExtra("dateId", date).putExtra("specialityId", spec).putExtra("clinicCode", clinicCode)
                .putExtra("ward", ward).putExtra("timeslot", 1).putExtra("timeslotId", time).putExtra("token", "1");
    }

    /** The confirm screen once its fee has come. */
    private CmolAppointmentConfirmActivity confirmScreen(Intent intent) {
        CmolAppointmentConfirmActivity confirm = Robolectric.buildActivity(CmolAppointmentConfirmActivity.class, intent)
                .setup().get();
        // The fee arrives from the server, and it is shown with a leading $ only once it has come.
        TestHost.runUntil(() -> text(confirm, R.id.appointment_fee_amount).startsWith("$"));
        return confirm;
    }

    /** Confirms without payment and answers the screen's question, then the next screen. */
    private Intent submit(Intent intent) {
        // Without payment a change goes straight on to the finish screen.
        confirmScreen(intent).findViewById(R.id.cmol_confirm).performClick();
        return nextStarted();
    }

    /** Confirms a new booking: the booking page is posted and its script hands the number on. */
    private Intent book(Intent intent) {
        CmolAppointmentConfirmActivity confirm = confirmScreen(intent);
        int shown = alerts().size();
        confirm.findViewById(R.id.cmol_confirm).performClick();
        // The positive button starts the app's post of the booking page through the WebView.
        alertAfter(shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PostingWebView.sUrl, PostingWebView.sUrl.endsWith("/cmol/schedulebook_nopayment.php"));
        // The app adds the booking WebView as the first child of its content view.
        WebView page = (WebView) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0);
        // The test posts the captured body itself, reads the onLoad value from the reply, and
        // hands it to the app's bridge.
        onLoad(shadowOf(page).getJavascriptInterface("android"),
                onLoadIn(post(PostingWebView.sUrl, new String(PostingWebView.sBody, StandardCharsets.UTF_8))));
        return nextStarted();
    }

    private static Intent choose(PaymentActivity payment, int row) {
        ListView list = payment.getListView();
        // A fresh row view is inflated and clicked, which drives the screen's own row listener.
        list.getAdapter().getView(row, null, list).performClick();
        return shadowOf(payment).getResultIntent();
    }

    /** The page's script calling the app's interface "android". */
    private static void onLoad(Object bridge, String value) {
        try {
            Method onLoad = bridge.getClass().getMethod("onLoad", String.class);
            // getMethod finds only public methods; setAccessible lets the call go through even
            // when the bridge's class is not public.
            onLoad.setAccessible(true);
            onLoad.invoke(bridge, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String onLoadIn(String html) {
        Matcher call = ON_LOAD.matcher(html);
        // Only the first call in the page is read, and null means the page has none.
        return call.find() ? call.group(1) : null;
    }

    private static String cell(AdapterView<?> grid, int position) {
        return grid.getAdapter().getItem(position).toString();
    }

    private static int rowOf(ListView list, String number) {
        // Compares the booking_id text of freshly inflated rows; returns -1 when there is no
        // adapter or no match.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.booking_id).getText().toString().equals(number)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, String number) {
        TestHost.runUntil(() -> rowOf(list, number) >= 0);
        return list.getAdapter().getView(rowOf(list, number), null, list);
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Reads the bitmap's ARGB pixels as luminance and decodes a single QR code from them.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first day after today that falls on one of these weekdays. */
    private static LocalDate next(DayOfWeek... days) {
        // Starting from tomorrow, today is never returned. The loop ends within seven days for any
        // non-empty list, but never for an empty one.
        LocalDate day = LocalDate.now().plusDays(1);
        while (!Arrays.asList(days).contains(day.getDayOfWeek())) {
            day = day.plusDays(1);
        }
        return day;
    }

    // ---- the stand-in, as a web view or the server's other callers reach it ----

    static String get(String url) {
        // With no body, HttpURLConnection sends a GET.
        return post(url, null);
    }

    private static String post(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                // setDoOutput turns the request into a POST, and the body is written as UTF-8.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for an error status, so a failed server call fails the test as
            // an UncheckedIOException.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
