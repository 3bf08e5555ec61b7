/*
 * Shows one gift, chosen by the id in EXTRA_GIFT_ID, and lets the user pick a quantity and redeem
 * it against a score kept in preferences. Two cursor loaders run side by side. One fills in the
 * gift's name, cost, dates, text and image in the current language. The other reads how many of
 * this gift were redeemed before. Costs, the user score and redeemed counts are stored encrypted,
 * and three text encryptors keyed on the device serial and Android id decrypt them. A redemption
 * is posted to the server, and on success the redeemed-count row is written and the cost is taken
 * off the stored score.
 */
package com.lorvelia.android.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.ScreenHelper;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Serves as the callback for both cursor loaders and handles clicks on the add, remove and confirm
 * buttons.
 */
public class GiftDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * Intent extra holding the gift id as a string. It is read from the intent every time it is
     * needed (queries, salt, request, database writes) rather than kept in a field.
     */
    public static final String EXTRA_GIFT_ID = "EXTRA_GIFT_ID";

    /**
     * Reads only the quantity column of the redeemed-gift table, which holds the encrypted count
     * for this gift.
     */
    private interface RedeemedGiftQuery {
        int PROJECTION_COL_QUANTITY = 0;

        public final String[] PROJECTION = {
                TwghContent.RedeemedGift.Columns.QUANTITY.getName()
        };
    }

    /**
     * The PROJECTION_COL constants are the cursor indexes for PROJECTION below, so the array order
     * must match them exactly; inserting a column in the middle shifts every later index used in
     * updateGiftDetail.
     */
    public interface GiftQuery {
        int PROJECTION_COL_GIFT_ID = 0;
        int PROJECTION_COL_NAME_EN = 1;
        int PROJECTION_COL_NAME_TC = 2;
        int PROJECTION_COL_NAME_SC = 3;
        int PROJECTION_COL_QUANTITY = 4;
        int PROJECTION_COL_IMG_LINK = 5;
        int PROJECTION_COL_START_DATE = 6;
        int PROJECTION_COL_END_DATE = 7;
        int PROJECTION_COL_SCORE = 8;
        int PROJECTION_COL_DESC_EN = 9;
        int PROJECTION_COL_DESC_TC = 10;
        int PROJECTION_COL_DESC_SC = 11;
        int PROJECTION_COL_DISCLAIMER_EN = 12;
        int PROJECTION_COL_DISCLAIMER_TC = 13;
        int PROJECTION_COL_DISCLAIMER_SC = 14;

        public final String[] PROJECTION = {
                TwghContent.GiftDetailListRecord.Columns.GIFT_ID.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_EN.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_TC.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_SC.getName(),
                TwghContent.GiftDetailListRecord.Columns.GIFT_QUANTITY.getName(),
                TwghContent.GiftDetailListRecord.Columns.IMAGE_LINK.getName(),
                TwghContent.GiftDetailListRecord.Columns.START_DATE.getName(),
                TwghContent.GiftDetailListRecord.Columns.END_DATE.getName(),
                TwghContent.GiftDetailListRecord.Columns.DEMANDED_SCORE.getName(),
                TwghContent.GiftDetailListRecord.Columns.DESCRIPTION_EN.getName(),
                TwghContent.GiftDetailListRecord.Columns.DESCRIPTION_TC.getName(),
                TwghContent.GiftDetailListRecord.Columns.DESCRIPTION_SC.getName(),
                TwghContent.GiftDetailListRecord.Columns.DISCLAIMER_EN.getName(),
                TwghContent.GiftDetailListRecord.Columns.DISCLAIMER_TC.getName(),
                TwghContent.GiftDetailListRecord.Columns.DISCLAIMER_SC.getName()

        };
    }

    /**
     * Loader ids that let onCreateLoader and onLoadFinished tell the gift query from the
     * redeemed-count query.
     */
    private static final int LOADER_GIFT = 0;
    private static final int LOADER_REDEEMED_GIFT = 1;

    /**
     * All three share the device-derived password but use different salts: the user score uses the
     * user key, the gift cost uses the system gift key, and the redeemed count uses the
     * hex-encoded gift id, so each gift's count has its own salt.
     */
    private TextEncryptor mUserScoreTextEncryptor;
    private TextEncryptor mGiftScoreTextEncryptor;
    private TextEncryptor mRedeemedGiftTextEncryptor;

    private View mContentLayout;
    private ImageView mImageView;
    private TextView mDateTextView;
    private TextView mNameTextView;
    private TextView mDisclaimerTextView;
    private EditText mNumEditText;
    private TextView mRemainScoreTextView;
    private TextView mDescTextView;
    private ImageView mGiftRemoveBtn;
    private ImageView mGiftAddBtn;
    /**
     * Gift cost as read from the cursor, still encrypted and decrypted on every use. It stays null
     * until the gift loader delivers a row, and setGiftNum and redeemGift both decrypt it.
     */
    private String mEncryptedGiftScore;
    /**
     * Stays null when no redeemed row exists for this gift; redeemGift then inserts a new row
     * instead of updating one.
     */
    private String mEncryptedRedeemedGiftCount;
    /**
     * Set once the redeemed-count loader has reported, even with an empty result; redeemGift does
     * nothing until then.
     */
    private boolean mRedeemedGiftCountQueried;
    /**
     * Raw end-date string of the gift, saved as the expiry date of the redeemed record.
     */
    private String mGiftExpiryDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTrackerHelper.trackScreen(this, "GIFT_DETAIL");
        setContentView(R.layout.activity_gift_detail);
        initView();
    }

    private void initView() {
        // The password is the device serial plus the Android id, so values encrypted here decrypt
        // only with the same pair. Spring's Encryptors.text expects a hex-encoded salt.
        mGiftScoreTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper
                        .getAndroidId(this),
                AppPref.getSysGiftGenKey());

        mUserScoreTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper
                        .getAndroidId(this),
                AppPref.getUserGenKey());
        // String.valueOf turns a missing extra into the text "null", so toHex always receives a
        // non-null string.
        mRedeemedGiftTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() +
                        DevicePropertyHelper.getAndroidId(this),
                toHex(String.valueOf(getIntent().getStringExtra(EXTRA_GIFT_ID)))
        );
        // restartLoader instead of initLoader reruns both queries every time onCreate runs,
        // dropping any data an existing loader with the same id held.
        getSupportLoaderManager().restartLoader(LOADER_GIFT, null, this);
        getSupportLoaderManager().restartLoader(LOADER_REDEEMED_GIFT, null, this);
        mContentLayout = findViewById(R.id.gift_detail_content_layout);
        // Stays hidden until the gift image request succeeds or fails.
        mContentLayout.setVisibility(View.GONE);
        mDateTextView = (TextView) findViewById(R.id.gift_detail_date);
        mNameTextView = (TextView) findViewById(R.id.gift_detail_name);
        mImageView = (ImageView) findViewById(R.id.gift_detail_img);
        mDisclaimerTextView = (TextView) findViewById(R.id.gift_detail_disclaimer);
        mNumEditText = (EditText) findViewById(R.id.gift_detail_num_edittext);
        mRemainScoreTextView = (TextView) findViewById(R.id.gift_detail_remain_textview);
        mGiftRemoveBtn = (ImageView) findViewById(R.id.gift_detail_remove_btn);
        mGiftAddBtn = (ImageView) findViewById(R.id.gift_detail_add_btn);
        mDescTextView = (TextView) findViewById(R.id.gift_detail_desc);
    }


    /**
     * Reads the string's bytes (platform charset) as one positive big-endian number and prints it
     * as lowercase hex, zero-padded to at least 40 digits; for example "12" is bytes 0x31 0x32,
     * giving 36 zeros followed by 3132. Longer inputs give more than 40 digits.
     */
    public String toHex(String arg) {
        return String.format("%040x", new BigInteger(1, arg.getBytes()));
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        // Both queries filter on the gift id through a bound selection argument; an unknown loader
        // id yields null.
        switch (id) {
            case LOADER_GIFT:
                return new CursorLoader(this,
                        TwghContent.GiftDetailListRecord.CONTENT_URI,
                        GiftQuery.PROJECTION,
                        TwghContent.GiftDetailListRecord.Columns.GIFT_ID.getName() + " = ?",
                        new String[]{getIntent().getStringExtra(EXTRA_GIFT_ID)}, null
                );
            case LOADER_REDEEMED_GIFT:
                return new CursorLoader(this,
                        TwghContent.RedeemedGift.CONTENT_URI,
                        RedeemedGiftQuery.PROJECTION,
                        TwghContent.RedeemedGift.Columns.GIFT_ID.getName() + " = ?",
                        new String[]{getIntent().getStringExtra(EXTRA_GIFT_ID)},
                        null
                );
            default:
                return null;
        }

    }

    /**
     * Called when a previously created loader has finished its load.
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_GIFT:
                updateGiftDetail(data);
                break;
            case LOADER_REDEEMED_GIFT:
                // The cursor is empty when this gift has never been redeemed; the encrypted count
                // then stays null.
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    mEncryptedRedeemedGiftCount = data.getString(RedeemedGiftQuery.PROJECTION_COL_QUANTITY);
                }
                // Set whether or not a row was found, so an empty result still lets redeemGift go
                // ahead and insert.
                mRedeemedGiftCountQueried = true;
                break;
            default:
                break;
        }
    }

    private void updateGiftDetail(final Cursor cursor) {
        // With no matching gift row, nothing is filled in, the content layout stays hidden and
        // setGiftNum is not called.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int indexName;
            // English uses the EN column, Hong Kong the TC column and any other language the SC
            // column. The same three-way choice is repeated for the description and the disclaimer
            // below.
            if (AppLanguage.isEn()) {
                indexName = GiftQuery.PROJECTION_COL_NAME_EN;
            } else if (AppLanguage.isHk()) {
                indexName = GiftQuery.PROJECTION_COL_NAME_TC;
            } else {
                indexName = GiftQuery.PROJECTION_COL_NAME_SC;
            }
            int indexDesc;
            if (AppLanguage.isEn()) {
                indexDesc = GiftQuery.PROJECTION_COL_DESC_EN;
            } else if (AppLanguage.isHk()) {
                indexDesc = GiftQuery.PROJECTION_COL_DESC_TC;
            } else {
                indexDesc = GiftQuery.PROJECTION_COL_DESC_SC;
            }

            int indexDisclaimer;
            if (AppLanguage.isEn()) {
                indexDisclaimer = GiftQuery.PROJECTION_COL_DISCLAIMER_EN;
            } else if (AppLanguage.isHk()) {
                indexDisclaimer = GiftQuery.PROJECTION_COL_DISCLAIMER_TC;
            } else {
                indexDisclaimer = GiftQuery.PROJECTION_COL_DISCLAIMER_SC;
            }

            setActionBarTitle(cursor.getString(indexName));

            // Kept encrypted in the field; only the decrypted copy is wrapped in the red font tags
            // for display.
            mEncryptedGiftScore = cursor.getString(GiftQuery.PROJECTION_COL_SCORE);
            String encryptedGiftScoreHtml = getString(R.string.gift_red_font_tag_start) +
                    mGiftScoreTextEncryptor.decrypt(mEncryptedGiftScore) +
                    getString(R.string.gift_red_font_tag_end);

            mNameTextView.setText(Html.fromHtml(String.format(getString(R.string.gift_detail_name),
                    cursor.getString(indexName), encryptedGiftScoreHtml)));

            mGiftExpiryDate = cursor.getString(GiftQuery.PROJECTION_COL_END_DATE);
            // Each date must split on dashes into at least three parts, for example a value x-y-z
            // gives x, y and z. These go in order into the gift_detail_date format, start parts
            // first and then end parts. Fewer than three parts throws.
            String[] startDateParts = cursor.getString(GiftQuery.PROJECTION_COL_START_DATE).split("-");
            String[] endDateParts = cursor.getString(GiftQuery.PROJECTION_COL_END_DATE).split("-");
            String giftExpiryDateString = String.format(getString(R.string.gift_detail_date), startDateParts[0],
                    startDateParts[1], startDateParts[2],
                    endDateParts[0], endDateParts[1], endDateParts[2]);
            mDateTextView.setText(giftExpiryDateString);

            mDescTextView.setText(cursor.getString(indexDesc));
            mDisclaimerTextView.setText(cursor.getString(indexDisclaimer));

            String imageUrlSuffix = cursor.getString(GiftQuery.PROJECTION_COL_IMG_LINK);
            // The stored link is only a suffix; TwghApi builds the full URL, and the request is
            // bounded by the screen size.
            String giftImageUrl = TwghApi.getImageUrl(imageUrlSuffix);
            TwghApi.get()
                    .sendImageRequest(giftImageUrl,
                            ScreenHelper.getScreenWidth(), ScreenHelper.getScreenHeight(),
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    // Scales the height so the image fills the screen width with
                                    // its aspect ratio kept; for example a 1080 px screen and a
                                    // 540x300 bitmap give 1080 / 540 * 300 = 600.
                                    int scaledHeight = (int) (ScreenHelper.getScreenWidth() /
                                            (float) bitmap
                                                    .getWidth() * bitmap.getHeight());
                                    mImageView.getLayoutParams().height = scaledHeight;
                                    mImageView.setImageBitmap(bitmap);
                                    mContentLayout.setVisibility(View.VISIBLE);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // A failed image load still reveals the details, just without
                                    // a picture.
                                    mContentLayout.setVisibility(View.VISIBLE);
                                }
                            }
                    );
            // First draw of the remaining score and button states. It relies on
            // mEncryptedGiftScore having been set above.
            setGiftNum();
        }
    }

    /**
     * Called when a previously created loader is being reset, and thus making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle its own views before the gift buttons are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gift_detail_add_btn:
                addGiftNum();
                break;
            case R.id.gift_detail_confirm_btn:
                redeemGift();
                break;
            case R.id.gift_detail_remove_btn:
                removeGiftNum();
                break;
            default:
                break;
        }
    }

    /**
     * Empty or non-numeric text counts as 0 here, unlike setGiftNum, which parses the field
     * directly.
     */
    private int getGiftNum() {
        try {
            return Integer.parseInt(mNumEditText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds one to the current quantity, where unparsable text counts as 0, then refreshes the
     * remaining score and the button states.
     */
    private void addGiftNum() {
        int num = getGiftNum() + 1;
        mNumEditText.setText(String.valueOf(num));
        setGiftNum();
    }

    /**
     * Subtracts one from the current quantity and refreshes the display the same way.
     */
    private void removeGiftNum() {
        int num = getGiftNum() - 1;
        mNumEditText.setText(String.valueOf(num));
        setGiftNum();
    }

    /**
     * Remaining score is user score minus cost times quantity; for example 500 - 120 * 3 = 140.
     * Add stays enabled because 140 >= 120, but at quantity 4 the remainder is 20 and add is
     * disabled. Remove is disabled only at quantity 0.
     */
    private void setGiftNum() {
        int num = Integer.parseInt(mNumEditText.getText().toString());
        int giftScoreNum = Integer.parseInt(mGiftScoreTextEncryptor.decrypt(mEncryptedGiftScore));
        int userScoreNum;
        try {
            userScoreNum =
                    Integer.parseInt(mUserScoreTextEncryptor.decrypt(AppPref.getArticleScore()));
        } catch (Exception e) {
            e.printStackTrace();
            AppPref.setArticleScore(mUserScoreTextEncryptor.encrypt("0"));
            userScoreNum = 0;
        }
        int remainNum = userScoreNum - giftScoreNum * num;
        String afterScoreStr = String.format(getString(R.string.gift_detail_remain_score),
                getString(R.string.gift_blue_font_tag_start) + mNumEditText.getText().toString() +
                        getString(R.string.gift_blue_font_tag_end),
                getString(R.string.gift_blue_font_tag_start) + String.valueOf(remainNum) +
                        getString(R.string.gift_blue_font_tag_end));
        mRemainScoreTextView.setText(Html.fromHtml(afterScoreStr));
        mGiftAddBtn.setEnabled(remainNum >= giftScoreNum);
        mGiftRemoveBtn.setEnabled(num != 0);
    }

    /**
     * Returns silently on three guards: a quantity of exactly "0", a score that does not cover
     * cost times quantity, or a redeemed count not yet loaded. Otherwise it posts the request.
     */
    private void redeemGift() {
        String quantity = mNumEditText.getText().toString();
        String giftId = getIntent().getStringExtra(EXTRA_GIFT_ID);
        String androidId = DevicePropertyHelper.getAndroidId(this);
        if (quantity.equals("0")) {
            return;
        }
        // Rechecks affordability from the stored score rather than the displayed one; for example
        // a score of 300 with cost 120 and quantity 3 needs 360 and returns.
        if (Integer.parseInt(mUserScoreTextEncryptor.decrypt(AppPref.getArticleScore())) <
                Integer.parseInt(mGiftScoreTextEncryptor.decrypt(mEncryptedGiftScore)) * getGiftNum()) {
            return;
        }
        // Without the loaded count, the success path could not tell whether to update or insert
        // the redeemed row.
        if (!mRedeemedGiftCountQueried) {
            return;
        }
        // Every branch of both callbacks hides this dialog again.
        showLoadingDialog(true);
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis
                .CONFIRM_REDEEM_GIFT.getParamCount());

        // The server expects these positional values in this order: action name, gift id,
        // quantity, Android id. The builder is sized by the API's declared parameter count.
        builder.add("confirmRedeemGift")
                .add(giftId)
                .add(quantity)
                .add(androidId);
        TwghApi.get().postJsonObjectRequest(TwghApi.Apis.CONFIRM_REDEEM_GIFT, builder.create(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showLoadingDialog(false);
                        AppLog.e("response:" + response);
                        try {
                            boolean isSuccess = false;
                            try {
                                // A missing or non-boolean isSuccess is logged and treated as a
                                // failure.
                                isSuccess = response.getBoolean("isSuccess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isSuccess) {
                                EasyTrackerHelper.trackEvent(GiftDetailActivity.this, "REDEEM_GIFT", "Button Press",
                                        getIntent().getStringExtra(EXTRA_GIFT_ID), null);

                                // An existing row is decrypted, increased and encrypted again; for
                                // example a stored 2 plus a quantity of 3 writes an encrypted 5.
                                // The expiry date is overwritten with the gift's current end date.
                                if (!TextUtils.isEmpty(mEncryptedRedeemedGiftCount)) {
                                    String encryptedQuantity = mRedeemedGiftTextEncryptor.encrypt(String.valueOf
                                            (Integer.parseInt(mRedeemedGiftTextEncryptor.decrypt(mEncryptedRedeemedGiftCount)) +
                                                    Integer.parseInt(quantity)));

                                    ContentValues values = new ContentValues();
                                    values.put(TwghContent.RedeemedGift.Columns.QUANTITY.getName(), encryptedQuantity);
                                    values.put(TwghContent.RedeemedGift.Columns.EXPIRY_DATE.getName(), mGiftExpiryDate);
                                    getContentResolver().update(TwghContent.RedeemedGift.CONTENT_URI, values,
                                            TwghContent.RedeemedGift.Columns.GIFT_ID.getName() + " = ?",

                                            new String[]{getIntent().getStringExtra
                                                    (EXTRA_GIFT_ID)}
                                    );

                                } else {
                                    // First redemption of this gift: inserts a new row with the
                                    // encrypted quantity, the gift id and the expiry date.
                                    String encryptedQuantity = mRedeemedGiftTextEncryptor.encrypt(quantity);

                                    ContentValues values = new ContentValues();
                                    values.put(TwghContent.RedeemedGift.Columns.QUANTITY.getName(), encryptedQuantity);
                                    values.put(TwghContent.RedeemedGift.Columns.GIFT_ID.getName(),

                                            getIntent().getStringExtra(EXTRA_GIFT_ID));
                                    values.put(TwghContent.RedeemedGift.Columns.EXPIRY_DATE.getName(), mGiftExpiryDate);
                                    getContentResolver().insert(TwghContent.RedeemedGift.CONTENT_URI, values);
                                }

                                // Re-reads the stored score, subtracts cost times quantity, and
                                // stores it encrypted again; for example 500 - 120 * 2 = 260.
                                int num = Integer.parseInt(quantity);
                                AppPref.setArticleScore(mUserScoreTextEncryptor
                                        .encrypt(String.valueOf(Integer.parseInt(mUserScoreTextEncryptor.decrypt(AppPref
                                                        .getArticleScore())) -
                                                Integer.parseInt(mGiftScoreTextEncryptor.decrypt(mEncryptedGiftScore)) *
                                                        num)
                                        )
                                );
                                DialogHelper.showAlertDialog(GiftDetailActivity.this, getString(R.string
                                                .gift_detail_redeem_success_title),
                                        getString(R.string.gift_detail_redeem_success_desc),
                                        getString(R.string.dialog_ok), null, null, null
                                );
                                // Resets the quantity to 0 and redraws the remaining score from
                                // the reduced total.
                                mNumEditText.setText("0");
                                setGiftNum();
                            } else {
                                String errorMsg;
                                // Error code 701 carries the quantity still available in
                                // payload.remainedQty; any other code shows a generic exchange
                                // error. Missing fields throw into the outer catch.
                                if (response.getInt("errorCode") == 701) {
                                    int remainedQty = response.getJSONObject("payload").getInt("remainedQty");
                                    errorMsg = String.format(getString(R.string.gift_detail_no_more_item), remainedQty);
                                } else {
                                    errorMsg = getString(R.string.gift_detail_exchange_error);
                                }
                                DialogHelper.showAlertDialog(GiftDetailActivity.this, errorMsg, R.string.dialog_ok);
                            }
                        } catch (Exception e) {
                            // Any failure while handling the response, including a malformed error
                            // body, ends in the no-network dialog.
                            e.printStackTrace();
                            DialogHelper.showAlertDialog(GiftDetailActivity.this,
                                    getString(R.string.dialog_no_network_desc),
                                    R.string.dialog_ok
                            );
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network-level failures hide the loading dialog and show the same
                        // no-network message.
                        showLoadingDialog(false);
                        DialogHelper.showAlertDialog(GiftDetailActivity.this,
                                getString(R.string.dialog_no_network_desc),
                                R.string.dialog_ok
                        );
                    }
                }
        );
    }
}
