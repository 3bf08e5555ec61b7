/*
 * Shows one service centre record chosen by the int id in EXTRA_RECORD_ID and lets the user dial
 * its phones or open transit directions to it. onCreate builds a location client and starts a
 * cursor loader. onLoadFinished passes the cursor to updateFields, which fills the views in the
 * app language, hides empty phone and fax rows, and stores the phone numbers and address text that
 * the click handlers use later. The location client connects in onStart and disconnects in onStop.
 * Once connected, it records the last known position, which the action bar text click needs before
 * it can start directions.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

public class ServiceDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * Intent extra key for the int record id; if the extra is missing, onCreateLoader queries for
     * id 0.
     */
    public static final String EXTRA_RECORD_ID = "EXTRA_RECORD_ID";

    private static final int LOADER_DETAIL = 0;

    private Context context;

    private Activity activity;

    private TextView mNameTextView;

    private TextView mAddressTextView;

    private TextView mTel1TextView;

    private TextView mTel2TextView;

    private TextView mFaxTextView;

    private String mTel1;

    private String mTel2;

    private GoogleApiClient mLocationClient;

    /**
     * Current position, left at 0 until onConnected gets a fix; onActionBarRightTextClick treats
     * values that are not above 0 as no position.
     */
    private double mCurrentLat;

    private double mCurrentLng;

    private double mDestLat;

    /**
     * Holds the localized address text, not a number, and becomes the daddr part of the directions
     * query.
     */
    private String mDestLng;

    private View mTelLayout;

    private View mTelSeparator;

    private View mTel1Layout;

    private View mTel2Layout;

    private View mFaxLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EasyTrackerHelper.trackScreen(this, "SERVICE_CENTER_DETAIL");

        setContentView(R.layout.activity_service_detail);

        context = this;

        // Only the location services API and connection callbacks are registered here; connecting
        // happens in onStart, so the last location is read each time the activity starts.
        mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(mConnectionCallbacks).build();

        initView();
    }

    private void initView() {
        setActionBarTitleVisible(false);
        setActionBarRightBtnVisible(false);
        // The right-hand action bar text acts as the transit directions button, handled by
        // onActionBarRightTextClick.
        setActionBarRightTextVisible(true);
        setActionBarRightTextContent(R.string.service_detail_transit);

        mNameTextView = findViewById(R.id.service_detail_name_textview);
        mAddressTextView = findViewById(R.id.service_detail_address_textview);
        mTel1TextView = findViewById(R.id.service_detail_tel_1_textview);
        mTel2TextView = findViewById(R.id.service_detail_tel_2_textview);
        mFaxTextView = findViewById(R.id.service_detail_fax_textview);

        mTelLayout = findViewById(R.id.service_detail_tel_layout);
        mTelSeparator = findViewById(R.id.service_detail_tel_separator);
        mTel1Layout = findViewById(R.id.service_detail_tel_1_layout);
        mTel2Layout = findViewById(R.id.service_detail_tel_2_layout);
        mFaxLayout = findViewById(R.id.service_detail_fax_layout);

        // restartLoader discards any earlier loader with this id, so the query runs again for the
        // current intent's record id; results arrive in onLoadFinished.
        getSupportLoaderManager().restartLoader(LOADER_DETAIL, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLocationClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, pairing with the connect in onStart.
        mLocationClient.disconnect();
        super.onStop();
    }


    /**
     * Each PROJECTION_COL_ constant below is the index of its column in PROJECTION, so reordering
     * the array means updating the matching constants.
     */
    private interface DetailQuery {
        String[] PROJECTION = { TwghContent.ServiceCentreListRecord.Columns.DESCRIPTION_TC.getName(), // 0
                TwghContent.ServiceCentreListRecord.Columns.DESCRIPTION_EN.getName(), // 1
                TwghContent.ServiceCentreListRecord.Columns.DESCRIPTION_SC.getName(), // 2
                TwghContent.ServiceCentreListRecord.Columns.ADDRESS_TC.getName(), // 3
                TwghContent.ServiceCentreListRecord.Columns.ADDRESS_EN.getName(), // 4
                TwghContent.ServiceCentreListRecord.Columns.ADDRESS_SC.getName(), // 5
                TwghContent.ServiceCentreListRecord.Columns.PHONE1.getName(), // 6
                TwghContent.ServiceCentreListRecord.Columns.PHONE2.getName(), // 7
                TwghContent.ServiceCentreListRecord.Columns.FAX.getName(), // 8
                TwghContent.ServiceCentreListRecord.Columns.LATITUDE.getName(), // 9
                TwghContent.ServiceCentreListRecord.Columns.LONGITUDE.getName(), // 10
                TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName(), // 11
                TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName(), // 12
                TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName() // 13
        };

        int PROJECTION_COL_DESC_TC = 0;

        int PROJECTION_COL_DESC_EN = 1;

        int PROJECTION_COL_DESC_SC = 2;

        int PROJECTION_COL_ADDR_TC = 3;

        int PROJECTION_COL_ADDR_EN = 4;

        int PROJECTION_COL_ADDR_SC = 5;

        int PROJECTION_COL_PHONE_1 = 6;

        int PROJECTION_COL_PHONE_2 = 7;

        int PROJECTION_COL_FAX = 8;

        int PROJECTION_COL_LAT = 9;

        int PROJECTION_COL_LNG = 10;

        int PROJECTION_COL_NAME_TC = 11;

        int PROJECTION_COL_NAME_EN = 12;

        int PROJECTION_COL_NAME_SC = 13;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_DETAIL:
                // The record id is passed as a bound selection argument instead of being
                // concatenated into the text.
                String query = TwghContent.ServiceCentreListRecord.Columns._ID.getName() + " = ?";

                // The query filters on _ID and gives no sort order; updateFields reads only the
                // first row.
                return new CursorLoader(this, TwghContent.ServiceCentreListRecord.CONTENT_URI,
                        DetailQuery.PROJECTION, query, new String[] { String.valueOf(getIntent().getIntExtra(
                        EXTRA_RECORD_ID, 0)) }, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_DETAIL) {
            updateFields(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the two phone icons are handled here; other view ids do nothing beyond the super
        // call.
        switch (v.getId()) {
            case R.id.service_detail_tel_1_img:
                startPhoneIntent(mTel1);
                break;
            case R.id.service_detail_tel_2_img:
                startPhoneIntent(mTel2);
                break;
        }

    }

    @Override
    protected void onActionBarRightTextClick() {
        // Both coordinates stay 0 until a fix arrives, so positive values mean a known position.
        // For example, 22.3, 114.2 passes, while the default 0, 0 shows the alert. A fix with a
        // negative latitude or longitude also takes the alert branch.
        if (mCurrentLng > 0 && mCurrentLat > 0) {
            String addr1 = "saddr=" + mCurrentLat + "," + mCurrentLng; // 現在位置
            // Because mDestLng carries the address text, the destination is given as an address
            // string, not as coordinates.
            String addr2 = "daddr=" + mDestLng;
            String location = "http://maps.google.com/maps?" + addr1 + "&" + addr2 + "&dirflg=r";
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(location));

            startActivity(navigation);
        } else {
            DialogHelper.showAlertDialog(this, getString(R.string.service_detail_current_location_na), R.string.dialog_ok);
        }
    }

    private void startPhoneIntent(String tel) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + tel));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // The location is read only when both fine and coarse permissions are already granted.
            // Otherwise the callback asks for them and reads nothing during this connection, so
            // the coordinates keep their earlier values.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                // getLastLocation can return null when no fix is cached; the earlier coordinates
                // are kept then.
                if (location != null) {
                    mCurrentLat = location.getLatitude();
                    mCurrentLng = location.getLongitude();
                }
            }else {
                ActivityCompat.requestPermissions(ServiceDetailActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);

                ActivityCompat.requestPermissions(ServiceDetailActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            }
        }
        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    /**
     * Fills the views from the first row; a null or empty cursor leaves every view as laid out.
     */
    private void updateFields(Cursor data) {
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();

            mDestLat = data.getDouble(DetailQuery.PROJECTION_COL_LAT);

            // English takes the EN column, Hong Kong takes traditional Chinese, and any other
            // setting takes simplified Chinese.
            int nameColumn =
                AppLanguage.isEn() ? DetailQuery.PROJECTION_COL_NAME_EN : AppLanguage.isHk() ? DetailQuery.PROJECTION_COL_NAME_TC
                        : DetailQuery.PROJECTION_COL_NAME_SC;
            mNameTextView.setText(data.getString(nameColumn));

            int addressColumn =
                AppLanguage.isEn() ? DetailQuery.PROJECTION_COL_ADDR_EN : AppLanguage.isHk() ? DetailQuery.PROJECTION_COL_ADDR_TC
                        : DetailQuery.PROJECTION_COL_ADDR_SC;
            mAddressTextView.setText(data.getString(addressColumn));

            // the address text is used as the navigation destination
            mDestLng = data.getString(addressColumn);

            String tel1 = data.getString(DetailQuery.PROJECTION_COL_PHONE_1);
            String tel2 = data.getString(DetailQuery.PROJECTION_COL_PHONE_2);

            mTel1 = tel1;
            mTel2 = tel2;

            // A null or empty value, or the string "0", counts as no number.
            boolean noTel1 = TextUtils.isEmpty(tel1) || tel1.equals("0");
            boolean noTel2 = TextUtils.isEmpty(tel2) || tel2.equals("0");
            // If both numbers are missing, the whole phone block is hidden. If only one is
            // missing, that row and the separator are hidden. For example, tel1 "0" with tel2
            // "2345" leaves only row 2 visible.
            if(noTel1 && noTel2){
                mTelLayout.setVisibility(View.GONE);
            }else if(noTel1 || noTel2){
                mTelSeparator.setVisibility(View.GONE);

                if(noTel1){
                    mTel1Layout.setVisibility(View.GONE);
                }else{
                    mTel2Layout.setVisibility(View.GONE);
                }
            }

            // Text is set even on hidden rows; visibility alone decides what appears.
            mTel1TextView.setText(tel1);
            mTel2TextView.setText(tel2);

            String fax = data.getString(DetailQuery.PROJECTION_COL_FAX);
            // Fax uses the same no-value rule as the phones and hides its row instead of setting
            // text.
            boolean noFax =  TextUtils.isEmpty(fax) || fax.equals("0");
            if(noFax){
                mFaxLayout.setVisibility(View.GONE);
            }else{
                mFaxTextView.setText(fax);
            }
        }
    }

}
