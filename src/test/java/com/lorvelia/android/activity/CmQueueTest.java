/*
 * Drives the CM queue screens in Robolectric against a local test server. Each test opens the
 * clinic list with the extras the home grid passes and picks a clinic to reach its search screen.
 * It then types tickets on the on-screen keypad or shows rendered QR codes to the scanner, and
 * reads back the text of the alert dialog that follows. Tickets are seeded and read straight
 * through the content provider, so tests can check which tickets the screens keep. awaitDialog
 * remembers the dialog it last consumed, so each call must match exactly one dialog the screen is
 * expected to show.
 */
package com.lorvelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.fragment.CmDispensationFragment;
import com.lorvelia.android.zxingScanner.CaptureActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CM queue jobs against the stand-in's clinics (stubs/server/data/cmq): the clinic list and
 * its boards, tickets typed or scanned, decoction receipts and the saved tickets of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class CmQueueTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Row positions in the clinic list handed to openClinic. Row 0 is the clinic with code CWC, as
     * the receipts and dialogs below show.
     */
    private static final int CENTRAL = 0;
    /**
     * The row of a clinic whose consultation tickets are digits only, used to check that the
     * keypad's rules depend on the clinic.
     */
    private static final int HILLSIDE = 2;
    /**
     * The eight-digit year-month-day form that a scanned ticket's text starts with. It is computed
     * once at class load, so a run spanning midnight compares against the earlier day.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));

    private static String sBase;
    private Application mApp;
    /**
     * Compared by identity in awaitDialog, so a dialog that is still the latest one is not read a
     * second time.
     */
    private AlertDialog mLastDialog;

    @BeforeClass
    public static void startServer() {
        sBase = TestServer.start();
    }

    /** The splash has run, as before any screen that the home grid opens. */
    @Before
    public void afterSplash() {
        // The same Application instance is used for starting activities and for the content
        // provider, so seeded rows and the screens' own writes meet in one database.
        mApp = RuntimeEnvironment.getApplication();
        // Sets the flag the splash would set, so that activities built directly by the tests
        // behave as if opened from the home grid.
        BaseActivity.setAppOpenFromRootActivity(true);
    }

    @Test
    public void clinicBoardsShowAndATypedTicketIsSaved() {
        CmSearchActivity clinic = openClinic(CENTRAL);
        TextView current = clinic.findViewById(R.id.dispenseCurrentNum);
        // The board fills only after the server replies, so the text is polled instead of read at
        // once.
        TestHost.runUntil(() -> current.getText().length() > 0);
        // Each board lists its tickets separated by a comma and three spaces.
        assertEquals("A021,   A022", current.getText().toString());
        assertEquals("A015,   A018", ((TextView) clinic.findViewById(R.id.dispenseOvertimeNum)).getText().toString());

        clinic.findViewById(R.id.btn_cm_consultation).performClick();
        // The consultation list belongs to a fragment that attaches after the tab click, so both
        // the view and its adapter must exist before it is read.
        TestHost.runUntil(() -> clinic.findViewById(R.id.cmConsultListView) != null
                && ((ListView) clinic.findViewById(R.id.cmConsultListView)).getAdapter() != null);
        ListView rooms = clinic.findViewById(R.id.cmConsultListView);
        // Passing a null convertView makes the adapter inflate a fresh row for position 0, which
        // is then read like any view.
        View room = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("B1-008", text(room, R.id.cm_consult_content_list_pri));
        // Finished tickets (status 5) are left out, passed ones (4) go to the foot.
        assertEquals("B1-009   B1-010   B1-011   B1-012   B1-013   ",
                text(room, R.id.cm_consult_content_list).replace('\u00a0', ' '));
        // The missed line holds only B1-006, the passed ticket; the finished one appears on
        // neither line.
        assertEquals("Missed numbers: B1-006   ", text(room, R.id.cm_consult_content_overtime));

        clinic.findViewById(R.id.btn_cm_dispensation).performClick();
        // Keys A, 2, 3 give A023: the digits after the letter are padded to three places, as
        // keypadsPadTickets shows with A, 1 giving A001.
        String dialog = typeTicket(clinic, R.id.dispenseNum, R.id.cm_keypad_A, R.id.cm_keypad_2, R.id.cm_keypad_3);
        assertEquals("Your dispensing number: A023\nMedicine being prepared", dialog);
        // A dispensing ticket whose medicine is being prepared is saved as the only record.
        assertEquals(Arrays.asList("A023"), savedTickets());
    }

    /** Opened for the queue numbers, the clinic list shows and My Queue Numbers opens 3 s later. */
    @Test
    public void openedForTheQueueNumbersTheListShowsThenMyQueueOpens() {
        ((TwghApp) mApp).setCallby("cms_queue");
        // Robolectric's paused clock moves only as the test advances it, so this gap measures the
        // delay before the redirect, not wall time.
        long start = SystemClock.uptimeMillis();
        openClinicList();
        // Opened with callby set to "cms_queue", the clinic list still shows but then starts My
        // Queue Numbers on its own.
        assertEquals(CmMyRecordActivity.class.getName(), TestScreens.nextStarted().getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
    }

    @Test
    public void decoctionReceiptShowsItsJob() throws WriterException {
        CmSearchActivity clinic = openClinic(CENTRAL);
        clinic.findViewById(R.id.cm_decoct_status_btn).performClick();
        // The decoction button starts the scanner for a result; the same intent is passed back to
        // receiveResult so the clinic matches the reply to its request.
        Intent toScanner = shadowOf(clinic).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        // Receipt text fields separated by pipes: today's date, the job number, the clinic code,
        // the letter D and a 7.
        scan(scanner, TODAY + "|250417|CWC|D|7");
        // Unlike a ticket scan, which has finished as soon as the frame is handled, a receipt scan
        // finishes only later, so the test waits for it.
        TestHost.runUntil(scanner::isFinishing);

        shadowOf(clinic).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        String shown = LocalDate.now().toString();
        // The job number is shown with a JB prefix. Both dates appear in ISO form taken from the
        // device date, and the update time comes from the server.
        assertEquals("Central CM Clinic - Wan Chai\nCentral Decoction Centre\nDecoction job no.: JB250417\n"
                + "Decoction date: " + shown + "\nLast updated: " + shown + " 11:20", awaitDialog());
    }

    @Test
    public void myRecordsKeepTodaysTicketsRequeriedAndDeleteOnLongPress() {
        // Two tickets dated today and one from an earlier day, all for clinic CWC with status "0",
        // as save writes them.
        save("2", "A023", today());
        save("1", "B1-012", today());
        save("2", "A021", "01/01/2020");
        FunctionIndexActivity clinics = openClinicList();
        clinics.findViewById(R.id.action_bar_cm_record).performClick();
        // The record button starts CmMyRecordActivity, which is then built from the very intent
        // the clinic list started.
        CmMyRecordActivity records = Robolectric.buildActivity(CmMyRecordActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.cmRecordListView);
        TestHost.runUntil(() -> list.getAdapter() != null);

        // An earlier day's ticket is dropped; the others come back from the server by category.
        assertEquals(Arrays.asList("A023", "B1-012"), savedTickets());
        // Items are pipe-separated strings. Items 0 and 2 are category headers whose third field
        // holds a status; rows read clinic code, number, status text and clinic name.
        assertEquals("Medicine being prepared", list.getAdapter().getItem(0).toString().split("\\|")[2]);
        assertEquals("CWC|A023|Preparing your medicine|Central - Wan Chai", list.getAdapter().getItem(1));
        assertEquals("Waiting for consultation", list.getAdapter().getItem(2).toString().split("\\|")[2]);
        // The consultation ticket's status field is empty, so its row string has two pipes side by
        // side.
        assertEquals("CWC|B1-012||Central - Wan Chai", list.getAdapter().getItem(3));

        View row = list.getAdapter().getView(1, null, list);
        // Long-pressing row 1 (A023) asks for confirmation; the positive button then deletes it
        // from both the list and the provider.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list shrinks from four items to two because the dispensing header goes with its only
        // ticket.
        TestHost.runUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("B1-012"), savedTickets());
    }

    @Test
    public void keypadsPadTicketsAndRejectOtherFormats() {
        CmSearchActivity clinic = openClinic(CENTRAL);
        // A, 1 is padded to A001, a well-formed number that the server does not have for today.
        assertEquals("Your dispensing number: A001\nThis number is not in today's queue.",
                typeTicket(clinic, R.id.dispenseNum, R.id.cm_keypad_A, R.id.cm_keypad_1));
        // A number with no letter is rejected at this clinic before any status is shown.
        assertEquals("Number not found\nPlease check the number and try again.",
                typeTicket(clinic, R.id.dispenseNum, R.id.cm_keypad_1, R.id.cm_keypad_2, R.id.cm_keypad_3));

        clinic.findViewById(R.id.btn_cm_consultation).performClick();
        // After the hyphen the digits are padded to three places: B1-5 gives B1-005, and A10-3
        // gives A10-003.
        assertTrue(typeTicket(clinic, R.id.consultNum, R.id.cm_keypad_B, R.id.cm_keypad_1,
                R.id.cm_keypad_hyphen, R.id.cm_keypad_5).startsWith("Your consultation number: B1-005\n"));
        assertTrue(typeTicket(clinic, R.id.consultNum, R.id.cm_keypad_A, R.id.cm_keypad_1,
                R.id.cm_keypad_0, R.id.cm_keypad_hyphen, R.id.cm_keypad_3).startsWith("Your consultation number: A10-003\n"));

        // A clinic whose tickets are digits only.
        CmSearchActivity hillside = openClinic(HILLSIDE);
        hillside.findViewById(R.id.btn_cm_consultation).performClick();
        // At this clinic 1-3 is accepted as 1-003, while the letter-led B1-3 is refused.
        assertEquals("Your consultation number: 1-003\nWaiting for consultation\nYour turn is coming soon. Please wait near the consultation room.",
                typeTicket(hillside, R.id.consultNum, R.id.cm_keypad_1, R.id.cm_keypad_hyphen, R.id.cm_keypad_3));
        assertEquals("Number not found\nPlease check the number and try again.",
                typeTicket(hillside, R.id.consultNum, R.id.cm_keypad_B, R.id.cm_keypad_1,
                        R.id.cm_keypad_hyphen, R.id.cm_keypad_3));
    }

    @Test
    public void scannerChecksTheCodeTheDayAndTheClinic() throws WriterException {
        CmSearchActivity clinic = openClinic(CENTRAL);
        // The field is reached through the fragment's static reference. Focusing it opens the
        // keypad, and idle lets the focus listener run before the QR key is tapped.
        CmDispensationFragment.dispenseNum.requestFocus();
        idle();
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // Each case pairs the scanned text with the expected dialog: a valid ticket, text that is
        // not a ticket, yesterday's date, and another clinic's code.
        String[][] cases = {
                {TODAY + "|A024|CWC|1|1", "Your dispensing number: A024\nMedicine being prepared"},
                {"not a ticket", "Number not found\nPlease check the number and try again."},
                {yesterday + "|A024|CWC|1|1", "Number not found\nThis QR code is not a valid queue ticket."},
                {TODAY + "|A024|RSC|1|1", "Number not found\nThis number does not belong to this clinic."},
        };
        for (String[] c : cases) {
            // Each pass starts a new scanner from the QR key, so every case has its own request
            // intent to answer.
            clinic.findViewById(R.id.cm_keypad_QR).performClick();
            Intent toScanner = shadowOf(clinic).getNextStartedActivityForResult().intent;
            CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
            scan(scanner, c[0]);
            assertTrue(scanner.isFinishing());
            shadowOf(clinic).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            // The scanned text is the assertion message, naming the case that failed.
            assertEquals(c[0], c[1], awaitDialog());
        }

        // A decoction receipt that the server does not know.
        clinic.findViewById(R.id.cm_decoct_status_btn).performClick();
        Intent toScanner = shadowOf(clinic).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        // A well-formed receipt whose job number the server does not know.
        scan(scanner, TODAY + "|999999|CWC|D|7");
        TestHost.runUntil(scanner::isFinishing);
        // The unknown receipt still finishes the scanner, with result code 1; no dialog is read
        // for it.
        assertEquals(1, shadowOf(scanner).getResultCode());
    }

    @Test
    public void searchEngineTellsEachStatus() {
        CmSearchActivity clinic = openClinic(CENTRAL);
        String[][] cases = {
                {"1", "B1-008", "Waiting for consultation\nYour turn is coming soon. Please wait near the consultation room."},
                {"1", "B1-012", "Waiting for consultation"},
                {"1", "B1-006", "Number passed: please ask at the consultation counter"},
                {"1", "B1-004", "Consultation finished"},
                {"1", "B1-099", "This number is not in today's queue."},
                {"2", "A021", "Medicine ready for collection"},
                {"2", "A015", "Number passed: please ask at the dispensary counter"},
        };
        for (String[] c : cases) {
            // Type "1" is a consultation ticket and "2" a dispensing one, as in the saved records.
            // The constructor itself starts the lookup, so the object is not kept.
            new CmSearchEngine(c[0], "CWC", c[1], "Central - Wan Chai", clinic, today(), "");
            String dialog = awaitDialog();
            // The dialog's first line ends with ": " and the number; everything after the first
            // newline is the status text checked next.
            assertEquals(c[1], dialog.substring(dialog.indexOf(": ") + 2, dialog.indexOf('\n')));
            assertEquals(c[1], c[2], dialog.substring(dialog.indexOf('\n') + 1));
        }
        // Only a ticket still waiting its turn is kept.
        assertEquals(Arrays.asList("B1-012"), savedTickets());
    }

    private FunctionIndexActivity openClinicList() {
        // The extras the home grid hands the clinic list: the app name, the decoction days, the
        // queue API base and the clinic info URL, both on the test server.
        Intent fromHome = new Intent(mApp, FunctionIndexActivity.class)
                .putExtra("appName", "CM Queue")
                .putExtra("cmDecoctDays", "7")
                .putExtra("CM_URL", sBase + "/cmq.clinic.example/index.php/API/")
                .putExtra("cm_clinic_info", sBase + "/cmq.clinic.example/info.php?code=");
        FunctionIndexActivity clinics = Robolectric.buildActivity(FunctionIndexActivity.class, fromHome).setup().get();
        ListView list = clinics.findViewById(R.id.cmListView);
        // The clinic list fills from a server reply, so callers get the activity only once its
        // adapter is set.
        TestHost.runUntil(() -> list.getAdapter() != null);
        return clinics;
    }

    private CmSearchActivity openClinic(int position) {
        ListView list = openClinicList().findViewById(R.id.cmListView);
        // Clicking a row starts CmSearchActivity. The intent it started is then used to build that
        // screen, since Robolectric does not launch it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Robolectric.buildActivity(CmSearchActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
    }

    /** Focuses the ticket field, which opens its keypad, taps the keys and Enter. */
    private String typeTicket(Activity clinic, int field, int... keys) {
        // The field belongs to a tab fragment that may not be attached yet.
        TestHost.runUntil(() -> clinic.findViewById(field) != null);
        clinic.findViewById(field).requestFocus();
        // The keypad opens from a focus listener, so pending tasks must run before its keys can be
        // found.
        idle();
        for (int key : keys) {
            clinic.findViewById(key).performClick();
        }
        clinic.findViewById(R.id.cm_keypad_enter).performClick();
        return awaitDialog();
    }

    /** Holds a QR code of text before the scanner's camera, as a preview frame of its size. */
    static void scan(CaptureActivity scanner, String text) throws WriterException {
        // Robolectric's Camera shadow supplies the preview size that the scanner expects frames to
        // match.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame of width × height × 3/2 bytes, the NV21 layout: a full luma plane plus half as
        // many chroma bytes. For example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes every luma byte white, and only the luma plane is drawn on, since the decoder
        // reads luminance.
        Arrays.fill(frame, (byte) 0xFF);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Dark modules are set to black at an offset of 145 across and 150 down. The
                    // preview must be at least 345 wide and 350 tall, or the code runs outside the
                    // frame.
                    frame[(150 + y) * size.width + 145 + x] = 0;
                }
            }
        }
        // The frame goes straight to the scanner's preview callback field, so decoding happens in
        // this call.
        scanner.previewCb.onPreviewFrame(frame, camera);
        camera.release();
    }

    /** The text of the next alert dialog to show (not a loading one), once it shows. */
    private String awaitDialog() {
        TestHost.runUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are also AlertDialogs, so they are excluded. A dialog must be
            // showing, and newer than the last one read.
            return latest != null && latest != mLastDialog && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        mLastDialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing before reading keeps the next wait from seeing this dialog as still pending.
        mLastDialog.dismiss();
        // Each visible, non-empty, non-button TextView becomes one line, so a title and a message
        // come back as two lines.
        return String.join("\n", texts(mLastDialog.getWindow().getDecorView()));
    }

    private void save(String type, String number, String checkDate) {
        ContentValues values = new ContentValues();
        values.put(TwghContent.CmRecordList.Columns.QUEUE_TYPE.getName(), type);
        values.put(TwghContent.CmRecordList.Columns.QUEUE_NBR.getName(), number);
        values.put(TwghContent.CmRecordList.Columns.STATUS.getName(), "0");
        values.put(TwghContent.CmRecordList.Columns.CLINIC_CODE.getName(), "CWC");
        values.put(TwghContent.CmRecordList.Columns.CLINIC_NAME.getName(), "Central - Wan Chai");
        values.put(TwghContent.CmRecordList.Columns.ORDER_ITEM.getName(), "0");
        // checkDate uses the same dd/MM/yyyy form as today(), which is how the records screen
        // tells today's tickets from older ones.
        values.put(TwghContent.CmRecordList.Columns.CHECK_DATE.getName(), checkDate);
        mApp.getContentResolver().insert(TwghContent.CmRecordList.CONTENT_URI, values);
    }

    private List<String> savedTickets() {
        List<String> tickets = new ArrayList<>();
        // Sorted by _ID, so tickets come back in the order they were inserted.
        try (Cursor c = mApp.getContentResolver().query(TwghContent.CmRecordList.CONTENT_URI,
                new String[]{TwghContent.CmRecordList.Columns.QUEUE_NBR.getName()}, null, null,
                TwghContent.CmRecordList.Columns._ID.getName())) {
            while (c.moveToNext()) {
                tickets.add(c.getString(0));
            }
        }
        return tickets;
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the TextView's own visibility is checked, so text inside a hidden parent group is
        // still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !(view instanceof Button)
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
