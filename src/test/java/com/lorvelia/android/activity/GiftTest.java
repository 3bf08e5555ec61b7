/*
 * Drives the gift screens through the menu against the test server. Each test sets the stored
 * reading score directly, opens the gift list and one gift's detail, then checks the score, the
 * stored redemption row and the dialogs shown. The score is kept encrypted with a text encryptor
 * whose password is the device's serial number followed by its Android ID, so setUserScore and
 * ArticleTest.userScore must use the same key. openMenuWithPoints sets the score only after the
 * home screen's sync has stored the served expiry date, because a change of that date clears the
 * score.
 */
package com.lorvelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestScreens;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.springframework.security.crypto.encrypt.Encryptors;

import java.math.BigInteger;

/**
 * Gifts for the reading score against the stand-in's gifts (stubs/server/data/portal/gifts.json),
 * whose stock the stand-in lowers as they are redeemed.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Row positions in the gift list, which openGift expects to hold three rows once loaded.
     */
    private static final int UMBRELLA = 1;
    private static final int TEA_VOUCHER = 2;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void giftRedeemedForPointsIsExchangedWithTheStaffCode() {
        // One add and confirm takes the score from 100 to 70, so the tea voucher costs 30 points
        // here.
        openMenuWithPoints("100");
        GiftActivity gifts = openGifts();
        assertEquals("Your current points: 100", ((TextView) gifts.findViewById(R.id.gift_score_text)).getText().toString());

        GiftDetailActivity gift = openGift(gifts, TEA_VOUCHER);
        gift.findViewById(R.id.gift_detail_add_btn).performClick();
        gift.findViewById(R.id.gift_detail_confirm_btn).performClick();
        TestHost.runUntil(() -> ArticleTest.userScore().equals("70"));
        // The query reads every redeemed row, and the test reads the first one, so it relies on
        // this redemption being the only row.
        Cursor redeemed = RuntimeEnvironment.getApplication().getContentResolver().query(TwghContent.RedeemedGift.CONTENT_URI,
                new String[]{TwghContent.RedeemedGift.Columns.QUANTITY.getName()}, null, null, null);
        // The salt is the id's bytes read as an unsigned number and written as lowercase hex,
        // zero-padded to 40 digits: the id's eight bytes give 16 hex digits, led by 24 zeros.
        redeemed.moveToFirst();
        // The quantity is kept encrypted under a key made from the gift id.
        assertEquals("1", encryptor(String.format("%040x", new BigInteger(1, "GF000003".getBytes()))).decrypt(redeemed.getString(0)));
        redeemed.close();

        // The inner right action-bar button of the gift screen leads to the list of redeemed
        // gifts.
        gifts.findViewById(R.id.action_bar_inner_right_btn).performClick();
        ListView rows = TestScreens.open(RedeemGiftActivity.class).get().findViewById(R.id.redeem_gift_listview);
        TestHost.runUntil(() -> rows.getAdapter().getCount() == 1);
        // A wrong staff code leaves the row in place, and the dialog then carries the refusal
        // text; the accepted code removes the row, which shows as the adapter count dropping to
        // zero.
        assertEquals("The redemption code is not correct.", collectWithStaffCode(rows, "1111"));
        assertEquals(1, rows.getAdapter().getCount());
        collectWithStaffCode(rows, "2690");
        TestHost.runUntil(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void redeemingMoreThanTheStockIsRefused() {
        // The refusal text is formatted with 5, the umbrella's stock, so asking for 6 is refused
        // and the 1000 points stay untouched.
        openMenuWithPoints("1000");
        GiftDetailActivity gift = openGift(openGifts(), UMBRELLA);
        ((EditText) gift.findViewById(R.id.gift_detail_num_edittext)).setText("6");
        gift.findViewById(R.id.gift_detail_confirm_btn).performClick();

        String refused = gift.getString(R.string.gift_detail_no_more_item, 5);
        TestHost.runUntil(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("1000", ArticleTest.userScore());
    }

    @Test
    public void typedQuantityBeyondThePointsIsNotRedeemed() {
        // At 30 points each, two vouchers need 60 of the 40 points, so the screen refuses before
        // sending anything.
        openMenuWithPoints("40");
        GiftDetailActivity gift = openGift(openGifts(), TEA_VOUCHER);
        ((EditText) gift.findViewById(R.id.gift_detail_num_edittext)).setText("2");
        gift.findViewById(R.id.gift_detail_confirm_btn).performClick();

        // No request goes out, so the loading dialog never shows.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("40", ArticleTest.userScore());
    }

    /** The points of an earlier period are cleared when the served expiry date moves on. */
    @Test
    public void scoreResetsWhenTheExpiryDateMoves() {
        // A stored date older than the served one marks an earlier period; the home screen's sync
        // replaces it with the served date and empties the score.
        AppPref.setScoreExpiryDate("2025-06-30");
        setUserScore("40");
        TestScreens.home();
        TestHost.runUntil(() -> AppPref.getScoreExpiryDate().equals("2999-12-31"));
        assertEquals("", AppPref.getArticleScore());
    }

    /** The home screen has taken the served score expiry date, then the user has the points. */
    private static void openMenuWithPoints(String score) {
        TestScreens.home().findViewById(R.id.action_bar_right_btn).performClick();
        // The score is set only once the sync has stored the expiry date, the step that can clear
        // the score.
        TestHost.runUntil(() -> !AppPref.getScoreExpiryDate().isEmpty());
        setUserScore(score);
    }

    private static GiftActivity openGifts() {
        ListView menu = TestScreens.open(MenuActivity.class).get().findViewById(R.id.menu_listview);
        // Position 7 of the menu list opens the gift screen; the id passed is the same as the
        // position.
        menu.performItemClick(null, 7, 7);
        return TestScreens.open(GiftActivity.class).get();
    }

    private static GiftDetailActivity openGift(GiftActivity gifts, int row) {
        ListView list = gifts.findViewById(R.id.gift_listview);
        // Waiting for all three rows makes the click land on a loaded row; the detail screen then
        // fetches the gift before it shows its content layout.
        TestHost.runUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, row, row);
        GiftDetailActivity gift = TestScreens.open(GiftDetailActivity.class).get();
        TestHost.runUntil(() -> gift.findViewById(R.id.gift_detail_content_layout).getVisibility() == View.VISIBLE);
        return gift;
    }

    /** Collect on the first redeemed gift, the staff typing the code; the message shown then. */
    private static String collectWithStaffCode(ListView rows, String code) {
        // The row view is built fresh from the adapter with no view to reuse; its confirm button
        // opens the dialog where the staff types the code.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.redeem_gift_item_confirm_btn).performClick();
        AlertDialog staffCode = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(staffCode).getView()).setText(code);
        staffCode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code dialog is replaced by a new dialog once the answer arrives, and that dialog's
        // message is the result returned.
        TestHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != staffCode);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void setUserScore(String score) {
        // The score is encrypted with the user's generated key as salt, the form the app reads
        // back.
        AppPref.setArticleScore(encryptor(AppPref.getUserGenKey()).encrypt(score));
    }

    private static org.springframework.security.crypto.encrypt.TextEncryptor encryptor(String salt) {
        Context app = RuntimeEnvironment.getApplication();
        // Spring's Encryptors.text takes a hex-encoded salt, which is why the gift-id key above is
        // written as hex.
        return Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(app), salt);
    }
}
