/*
 * Shows a sliding drawer holding a grid of sub-apps loaded from a content provider, or, when the
 * help flag is set, the help title and text passed in the intent. Tapping a tile launches the
 * installed package, or routes by the tile's URL: "webapp:" links open in a browser or the in-app
 * web view depending on a remote XML setting, "appactivity" entries branch on their package name
 * into the service menu or a login check, and any other URL opens through a view intent. The login
 * check reads patient ids from a local appointment database and stores the device id and login pid
 * in the "cmolConfig" preferences. It then asks the server whether this patient may log in on this
 * device. The drawer slides in when the adapter reports its data update, and finish is overridden
 * so the drawer slides out before the activity really closes.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.adapter.MoreAppsAdapter;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.ui.CustomFontTextView;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Also serves as the loader callback for the sub-app cursor and as a click listener; onClick calls
 * the base class handler before its own checks.
 */
public class MoreAppsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * Id of the one loader this activity starts; onCreateLoader and onLoadFinished act only on
     * this id.
     */
    private static final int LOADER_SUB_APP_LIST = 0;

    /**
     * Assigned in onCreate after initView returns, so initView must not read it; setIMEI and the
     * network callbacks depend on it being set.
     */
    Context context;
    private View mDimLayout, mDrawerLayout;
    private GridView mGridView;
    private MoreAppsAdapter mMoreAppsAdapter;
    private ProgressDialog mProgressDialog;
    private CustomFontTextView mhelpcontent;
    private CustomFontTextView mCustomtextView;
    /**
     * Not assigned anywhere in this class; it is only returned by getFunctionTitle.
     */
    public static  String functitle;
    /**
     * Set by the item click handler to the tapped package name just before the queue service menu
     * opens, so other screens can read it through getFunctionName.
     */
    public static  String funcName;
    /**
     * Intent extra keys read only in help mode: fun_type carries the help text and sysbtn the
     * title shown above it.
     */
    static final String KEY_fun_type = "fun_type";
    static final String KEY_sysbtn = "sysbtn";
    /**
     * 1 when the adapter reports function mode, otherwise 0; animateDrawerOpen uses it to decide
     * whether the terms screen must be shown first.
     */
    int openDisclaim;;
    private String token;
    /**
     * Refreshed from preferences by getIMEI at the start of each tap and in checkSingleLogin;
     * setIMEI writes only to preferences and does not update this field.
     */
    String myIMEI = "";
    String isIMEI = "1";

    private Boolean continueToLogin = true;
    /**
     * Callback the adapter fires when its data update is finished; this activity uses it to start
     * the drawer's open animation.
     */
    public interface AdapterUpdateListener {
        void onUpdateCompleted();
    }

    /**
     * Lets other screens read the package name of the function tile last opened here.
     */
    public static String getFunctionName(){
        return funcName;
    }

    public static String getFunctionTitle(){
        return functitle;
    }
    /**
     * Opening waits for this callback so the drawer slides in with its grid already filled;
     * openDisclaim decides whether the terms screen comes first.
     */
    private AdapterUpdateListener mAdapterUpdateListener = new AdapterUpdateListener() {
        @Override
        public void onUpdateCompleted() {
            animateDrawerOpen(openDisclaim);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        initView();
        // initView only registers listeners that run later, so assigning context after it is
        // enough; setIMEI on the next line needs it already set.
        context = this;
        setIMEI();
    }

    private void initView() {
        // Hides the action bar buttons that have no use on this screen.
        setActionbarInnerRightBtnVisible(false);
        setActionBarRightBtnVisible(false);
        setActionBarRefreshBtnVisible(false);
        setActionBarFacebookBtnVisible(false);

        mDrawerLayout = findViewById(R.id.more_apps_drawer_layout);
        // The drawer starts fully transparent so it is not seen at its laid-out place;
        // animateDrawerOpen moves it above the screen first and only then makes it visible.
        mDrawerLayout.setAlpha(0);

        mhelpcontent = (CustomFontTextView) findViewById(R.id.help_content);
        mCustomtextView = (CustomFontTextView) findViewById(R.id.more_apps_title_text);



        // The value of this call is discarded; the condition below calls it again to pick the
        // mode.
        MoreAppsAdapter.getFuncopen();
        openDisclaim =0;
        if(MoreAppsAdapter.getFuncopen()) {
            openDisclaim =1;

            mCustomtextView.setText(getResources().getString(R.string.more_apps_more_twgh_func));
        }
        else
        {
            mCustomtextView.setText(getResources().getString(R.string.more_apps_more_twgh_apps));
        }

        mGridView = (GridView) findViewById(R.id.more_apps_gridview);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        // The adapter and its update listener are set up in both modes, but the adapter is only
        // attached to the grid outside help mode.
        mMoreAppsAdapter = new MoreAppsAdapter(this);
        mMoreAppsAdapter.setAdapterUpdateListener(mAdapterUpdateListener);

        // show the help content instead of the app grid
        if(FunctionActivity.getHelp()) {
            findViewById(R.id.action_bar_logo).setVisibility(View.GONE);
            findViewById(R.id.more_apps_close_btn).setVisibility(View.GONE);
            findViewById(R.id.help_content_scroll).setVisibility(View.VISIBLE);
            mhelpcontent.setVisibility(View.VISIBLE);
            mCustomtextView.setPaintFlags(mCustomtextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            Intent detailsIntent = getIntent();
            // Every "^" in the extra becomes a line break, so "Step one^Step two" shows on two
            // lines; help mode requires this extra, since a missing one gives null and the replace
            // call throws.
            String fun_type = detailsIntent.getStringExtra(KEY_fun_type).replace("^", "\n");
            String sysbtn = detailsIntent.getStringExtra(KEY_sysbtn);
            mCustomtextView.setText(sysbtn);
            mhelpcontent.setText(fun_type);

        }else {
            mGridView.setAdapter(mMoreAppsAdapter);
        }


        // Waits for the first layout pass so the drawer has its real height before any data loads;
        // the load, the adapter update and the open animation all follow from here, and the
        // animation uses that height.
        mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call so the loader is restarted once, not on every
                        // later layout pass.
                        mDrawerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        mDrawerLayout.getHeight();

                        // restartLoader drops any earlier loader with this id and queries again,
                        // so returning to the screen does not reuse a stale cursor.
                        getSupportLoaderManager().restartLoader(LOADER_SUB_APP_LIST, null,
                                MoreAppsActivity.this);
                    }
                });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Loader<Cursor> result = null;
        switch (loaderId) {
            case LOADER_SUB_APP_LIST:
                result = new CursorLoader(this, TwghContent.SubAppListRecord.CONTENT_URI,
                        SubAppListQuery.PROJECTION, null, null, TwghContent.SubAppListRecord
                        .Columns._ID.getName());
                break;
        }
        return result;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_SUB_APP_LIST:
                updateAppsGridView(cursor);
                break;
        }
    }

    private void updateAppsGridView(Cursor cursor) {
        mMoreAppsAdapter.setDataCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Starts from the Android ID; below Android Q it switches to the IMEI (O and later) or the
     * device id, but only once READ_PHONE_STATE is granted. Without the permission it asks for it
     * and stores the Android ID, because the request answers asynchronously.
     */
    private void setIMEI() {
        String myIMEI = "";

            myIMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // From Android Q on, the telephony ids are not read at all and the Android ID is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        myIMEI = telephonyManager.getImei();
                    } else {
                        myIMEI = telephonyManager.getDeviceId();
                    }
                }
            }



        // Stored under "IMEI" in "cmolConfig"; getIMEI reads it back and checkSingleLogin and the
        // VIP enquiry put it into their URLs.
        SharedPreferences pref = context.getSharedPreferences("cmolConfig", MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("IMEI", myIMEI);

        editor.apply();
    }

    /**
     * Returns null when setIMEI has not saved a value yet; callers replace null with an empty
     * string when building URLs.
     */
    private String getIMEI(){
        SharedPreferences pref = context.getSharedPreferences("cmolConfig", MODE_PRIVATE); // 0 - for private mode
        String imei = pref.getString("IMEI", null);

        return imei;
    }

    /**
     * True when any patient row in the local appointment database has a non-empty VIP column; each
     * call opens and closes its own helper.
     */
    private boolean getCmAppointmentVIPStatus(){
        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);

        SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();


        Cursor cursor = db.rawQuery(" SELECT `Patient_ID` FROM `cmolAppointmentPatient` where length(`VIP`) > 0 ", null);
        // The finally block closes the cursor, helper and database even when the method returns
        // early from inside the try.
        try {

            if (cursor.moveToFirst()) {

                return true;
            }

        } finally {
            cursor.close();
            cmolSQLiteOpenHelper.close();
            db.close();
        }

        return false;
    }

    /**
     * Returns the Patient_ID of the first row whose Login_Status is '1', or "" when there is none;
     * callers treat a length of 0 as no logged-in patient. The query has no ORDER BY, so with
     * several such rows the one returned is whichever SQLite yields first.
     */
    private String getPatientID(){
        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);

        SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();


        Cursor cursor = db.rawQuery(" SELECT `Patient_ID` FROM `cmolAppointmentPatient` where `Login_Status` = '1' ", null);
        try {

            if (cursor.moveToFirst()) {
                int Index = cursor.getColumnIndex("Patient_ID");
                return cursor.getString(Index);
            }

        } finally {
            cursor.close();
            cmolSQLiteOpenHelper.close();
            db.close();
        }

        return "";
    }
    /**
     * Saves the pid under "loginPid" in "cmolConfig" with apply, which writes to disk
     * asynchronously.
     */
    private void setLoginedPid(String pid){
        SharedPreferences pref = context.getSharedPreferences("cmolConfig", MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("loginPid", pid);

        editor.apply();
    }

    /**
     * Asks the server whether this patient may log in on this device. An element with err "0"
     * stores the login pid and opens the service menu as logged in, and err "3" asks the user to
     * confirm; other err values and elements without "err" are ignored, leaving the loading dialog
     * as it is.
     */
    private void checkSingleLogin(String pid){
        // A new Volley request queue is created for every call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        myIMEI = getIMEI();
        // With pid "A123" and stored device id "abc" this appends
        // "handler.php?fun=enquiry_single_login_validation&pid=A123&imei=abc" to the base address
        // from App_Value; a null device id becomes an empty value.
        String queryUrl = App_Value.getInstance().getData() + "handler.php?fun=enquiry_single_login_validation&pid=" + pid + "&imei=" + (myIMEI == null ? "" : myIMEI );

        CmApiController apiController = new CmApiController(queryUrl, requestQueue);
        apiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try {

                    for(int i = 0; i < result.length(); i++) {
                        JSONObject tmp = result.getJSONObject(i);
                        if (tmp.has("err")){

                            if (tmp.getString("err").equals("0")){

                                // The stored pid is looked up again from the database rather than
                                // taken from the pid argument.
                                setLoginedPid(getPatientID());

                                Intent mainIntent = new Intent(MoreAppsActivity.this, CmolServiceMenuActivity.class);
                                mainIntent.putExtra("loginFlag", true);
                                // VIP status, pid and the combined pid list are each read from the
                                // local database here, so the menu receives the values current at
                                // this moment.
                                mainIntent.putExtra("isVIP", getCmAppointmentVIPStatus());
                                mainIntent.putExtra("pid", getPatientID());
                                // The menu reads VIP as the VIP id, which the login stored, and imei for the VIP page.
                                mainIntent.putExtra("VIP", context.getSharedPreferences("cmolConfig", MODE_PRIVATE).getString("VIPID", ""));
                                mainIntent.putExtra("imei", myIMEI);
                                // Comma-joined list of every Patient_ID in the local table, built
                                // by getAllPidInDatabase.
                                mainIntent.putExtra("combinedPid", getAllPidInDatabase());
                                mainIntent.putExtra("token", "1");
                                startActivity(mainIntent);
                                // The loading dialog is closed only after the menu activity has
                                // been started.
                                showLoadingDialog(false);
                            } else if (tmp.getString("err").equals("3")) {
                                //If Already Login, show alert with 2 selection (Login in this device, Cancel)
                                showConfrimLoginDialog();
                            }
                        }
                    }

                }  catch (JSONException  e) {
                    // A malformed response shows the no-network message but, unlike the network
                    // errors in onError, leaves the activity open.
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    showLoadingDialog(false);
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Network and server errors show a message and close the activity. Any other
                // VolleyError only closes the loading dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {

                    Log.e( "TimeoutError", error.toString());
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    showLoadingDialog(false);
                    finish();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    showLoadingDialog(false);
                    Log.e("ServerError", error.toString());
                    finish();
                } else {
                    showLoadingDialog(false);
                }
            }
        });

    }


    /**
     * Closes the loading dialog first so it does not sit over the question. Yes opens the login
     * screen and closes this one; No clears the local login flag and opens the service menu as
     * logged out.
     */
    private void showConfrimLoginDialog(){

        showLoadingDialog(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.cmol_login_in_other_device);
        builder.setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                Intent intent_ = new Intent(MoreAppsActivity.this, CmolLoginActivity.class);
                // The login screen gets an empty pid and isReg false.
                intent_.putExtra("pid", "");
                intent_.putExtra("isReg", false);
                startActivity(intent_);
                dialog.dismiss();
                // finish here goes through the overridden finish, so the drawer slides up before
                // the activity closes.
                finish();
            }
        });

        builder.setNegativeButton(R.string.cm_no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Clears the login flag only for the patient getPatientID returns, before the menu
                // is opened.
                logout(getPatientID());

                Intent mainIntent = new Intent(MoreAppsActivity.this, CmolServiceMenuActivity.class);
                mainIntent.putExtra("loginFlag", false);
                startActivity(mainIntent);
                dialog.dismiss();

                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Sets Login_Status to 0 for the given pid, passing it as a bound argument rather than joining
     * it into the SQL.
     */
    private void logout(String pid){
        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(context, "cmAppointment", null);
        SQLiteDatabase wdb = cmolSQLiteOpenHelper.getWritableDatabase();
        wdb.execSQL("UPDATE cmolAppointmentPatient set Login_Status = 0 where `Patient_ID` = ?", new Object[]{pid});
    }

    /**
     * Joins every Patient_ID in the table with commas; rows "P1", "P2", "P3" give "P1,P2,P3", and
     * an empty table gives "".
     */
    private String getAllPidInDatabase(){
        ArrayList<String> pid = new ArrayList<>();

        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);

        SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();


        Cursor cursor = db.rawQuery("SELECT id AS _id,Patient_ID FROM `cmolAppointmentPatient`", null);
        try {

            // moveToFirst reads the first row here, so the moveToNext loop below starts from the
            // second row and each row is added once.
            if (cursor.moveToFirst()) {

                int Index = cursor.getColumnIndex("Patient_ID");
                pid.add(cursor.getString(Index));
            } else {
                // With no rows, an empty placeholder keeps index 0 valid for the check after the
                // cursor is closed.
                pid.add("");
            }


            while (cursor.moveToNext()) {

                int Index = cursor.getColumnIndex("Patient_ID");
                pid.add(cursor.getString(Index));
            }

        } finally {
            cursor.close();
            cmolSQLiteOpenHelper.close();
            db.close();
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Returns "" for an empty table, and also whenever the first Patient_ID is itself empty.
        if (pid.get(0).equals("")){
            return "";
        }

        for (int i = 0; i < pid.size(); i++) {
            stringBuilder.append(pid.get(i));
            stringBuilder.append(",");
        }

        // Drops the trailing comma: for "P1,P2," the length is 6, so substring(0, 5) gives
        // "P1,P2".
        return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMoreAppsAdapter.clearTask();
        showLoadingDialog(false);
    }

    @Override
    public void finish() {
        animateDrawerCloseAndFinish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.more_apps_drawer_layout:
            case R.id.title_view:
                break;
            default:
                finish();
                break;
        }
        if(v.getId() == R.id.more_apps_close_btn){
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Closes the loading dialog when the user comes back, for example from an app, browser or
        // web view a tap opened while the dialog was shown.
        super.onResume();
        showLoadingDialog(false);
    }


    /**
     * Launches the tapped app when its package is installed; otherwise routes on the tile's URL
     * through the branches below.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
            try {
                myIMEI = getIMEI();
                // The VIP value is reset to "0" on every tap; only the online appointment enquiry
                // below sets it again.
                App_Value.getInstance().setVip("0");
                String AppPackageName = mMoreAppsAdapter.getAppPackageName(location);
                if( !isPackageExisted(AppPackageName)) {
                    AppLog.e("isPackageExisted");
                    AppLog.e(AppPackageName);
                    // The 7 is the length of "webapp:", the prefix tested on the next line.
                    String leftURL = TwghApp.left(mMoreAppsAdapter.getAppUrl(location), 7);

                    if (leftURL.equals("webapp:")) {

                        // Removes every "webapp:" in the URL, so "webapp:PAGE" becomes "PAGE".
                        String rightURL =  mMoreAppsAdapter.getAppUrl(location).replace("webapp:", "");
                        AppLog.e("webapp");
                        if (NetworkHelper.isNetworkAvailable(MoreAppsActivity.this)) {
                            AppLog.e("checkIfURL");
                            AppLog.e(rightURL);


                            if (NetworkHelper.checkIfURLExists(rightURL)) {
                                AppLog.e("ture");
                                // The dialog stays up while the chosen screen opens; onResume
                                // closes it when the user returns.
                                showLoadingDialog(true);
                                AppLog.e("online_webapp");

                                String cmURL = App_Value.getInstance().getURL_Init();
                                XMLParser parser = new XMLParser();


                                // The init XML is fetched and parsed here before any screen opens.
                                String xml = parser.getXmlFromUrl(cmURL);
                                Document doc = parser.getDomElement(xml);
                                NodeList nl = doc.getElementsByTagName("param");
                                String onlineportal_popup = "";

                                // Each "param" element overwrites the value, so the last one wins;
                                // with no elements it stays "".
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);
                                    onlineportal_popup = parser.getValue(e, "onlineportal_popup");


                                }
                                // "1" opens the page in an outside browser; anything else, an
                                // empty value included, opens it in the in-app web view titled
                                // with the tile's name.
                                boolean res = onlineportal_popup.equals("1");
                                if (res) {

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(rightURL));
                                    startActivity(intent);
                                } else {
                                    Intent i = new Intent(MoreAppsActivity.this,BasicWebViewActivity.class);
                                    i.putExtra("EXTRA_SCREEN_TITLE", mMoreAppsAdapter.getAppName(location));
                                    i.putExtra("EXTRA_WEB_URL", rightURL);
                                    startActivity(i);
                                }

                            } else {
                                AppLog.e("false");
                                showLoadingDialog(false);
                                // The page check failed, so a maintenance message is shown and OK
                                // closes the activity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                                builder.setMessage(getString(R.string.dialog_maintenance_desc));
                                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                };
                                builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                                builder.show();
                            }
                        } else {
                            AppLog.e("no_network webapp");
                            // No network: the message's OK button closes the activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                            builder.setMessage(getString(R.string.dialog_no_network_desc));
                            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            };
                            builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                            builder.show();
                        }
                    }

                    // A "webapp:" URL is handled above and does not reach the branches below.
                    else if (mMoreAppsAdapter.getAppUrl(location).equals("appactivity")) {
                        // The queue entry needs network and a passing URL check; it then reads the
                        // init XML and opens the service menu in queue mode.
                        if (mMoreAppsAdapter.getAppPackageName(location).equals("cms_queue")) {
                            if (NetworkHelper.isNetworkAvailable(MoreAppsActivity.this)) {
                                if (NetworkHelper.checkIfURLExists("appactivity")) {

                                    showLoadingDialog(true);
                                    int SDK_INT = Build.VERSION.SDK_INT;
                                    // StrictMode exists from API level 9, hence the greater-than-8
                                    // check; permitAll lets this thread do network access without
                                    // StrictMode stopping it, and the policy stays on the thread
                                    // after this tap.
                                    if (SDK_INT > 8)
                                    {
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                .permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                    }

                                    String cmURL = App_Value.getInstance().getURL_Init();
                                    XMLParser parser = new XMLParser();

                                    String decoct_receipt_day ="";
                                    String cm_url ="";
                                    String cm_clinic_info ="";

                                    String xml = parser.getXmlFromUrl(cmURL);
                                    Document doc = parser.getDomElement(xml);
                                    NodeList nl = doc.getElementsByTagName("param");
                                    // For each setting, the last "param" element that carries it
                                    // wins.
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Element e = (Element) nl.item(i);
                                        decoct_receipt_day = parser.getValue(e, "decoct_receipt_day");
                                        cm_url = parser.getValue(e, "cm_url");
                                        cm_clinic_info = parser.getValue(e, "cm_clinic_info");
                                    }

                                    // Set before the menu starts so the opened screen can read the
                                    // package name through getFunctionName.
                                    funcName=AppPackageName;
                                    Intent mainIntent = new Intent(MoreAppsActivity.this, CmolServiceMenuActivity.class);
                                    mainIntent.putExtra("loginFlag", false);
                                    mainIntent.putExtra("appType", 1);
                                    // REORDER_TO_FRONT brings a running menu instance forward
                                    // instead of stacking a new one; appType 1 selects queue mode
                                    // there.
                                    startActivity(mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                                    EasyTrackerHelper.trackEvent(MoreAppsActivity.this, "FUNCTION_VIEW","Button Press",null, null);

                                    finish();

                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                                    builder.setMessage(getString(R.string.dialog_maintenance_desc));
                                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    };
                                    builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                                    builder.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                                builder.setMessage(getString(R.string.dialog_no_network_desc));
                                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                };
                                builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                                builder.show();
                            }
                        } else if (mMoreAppsAdapter.getAppPackageName(location).equals("chatfuelxxxxxxxxxxxx")) {
                            // This entry opens a fixed link with a view intent and skips the
                            // network checks the other entries do.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://m.me//4244xxxxxxxxxxxx"));
                            startActivity(intent);

                        } else if (mMoreAppsAdapter.getAppPackageName(location).equals("cms_online_appointment_android")) {

                            // Shown before the network checks; in the failure branches it stays
                            // behind the message dialog until the activity closes.
                            showLoadingDialog(true);
                            if (NetworkHelper.isNetworkAvailable(MoreAppsActivity.this)) {
                                if (NetworkHelper.checkIfURLExists("appactivity")) {
                                    String cmURL = App_Value.getInstance().getURL_Init();
                                    XMLParser parser = new XMLParser();
                                    String xml = parser.getXmlFromUrl(cmURL);
                                    Document doc = parser.getDomElement(xml);
                                    NodeList nl = doc.getElementsByTagName("param");
                                    String cms_online_appointment ="";
                                    for (int i = 0; i < nl.getLength(); i++) {
                                        Element e = (Element) nl.item(i);
                                        cms_online_appointment = parser.getValue(e, "cms_online_appointment");
                                    }

                                    // "2" opens the base address plus "notavailable.html" in the
                                    // web view instead of any login.
                                    if (cms_online_appointment.equals("2")) {
                                        Intent in = new Intent(MoreAppsActivity.this, BasicWebViewActivity.class);
                                        in.putExtra("EXTRA_SCREEN_TITLE", mMoreAppsAdapter.getAppName(location));
                                        in.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData() + "notavailable.html");
                                        startActivity(in);
                                    } else {
                                    /*
                                    Display login vip
                                     */

                                        if (cms_online_appointment.equals("0")) {
                                            // "0" asks the server for VIP status by device id
                                            // first; the response sets the VIP value and then runs
                                            // AccessSystem(1).
                                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                                            // Uses the device id refreshed from preferences at the
                                            // start of this tap; null becomes an empty value.
                                            String queryUrl = App_Value.getInstance().getData() + "handler.php?fun=enquiry_vip_login&imei=" + (myIMEI != null ? myIMEI : "");
                                            requestQueue.add(new JsonArrayRequest(queryUrl,
                                                    new Response.Listener<JSONArray>() {
                                                        @Override
                                                        public void onResponse(JSONArray result) {
                                                            // Parsing json array response
                                                            // loop through each json object
                                                            try {
                                                                // AccessSystem runs once per element in the
                                                                // response, each time after storing that element's
                                                                // err as the VIP value.
                                                                for (int i = 0; i < result.length(); i++) {
                                                                    JSONObject tmp = result.getJSONObject(i);
                                                                    App_Value.getInstance().setVip(tmp.getString("err"));
                                                                    AccessSystem(1);
                                                                }
                                                            } catch (JSONException e) {
                                                                Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                                                                showLoadingDialog(false);
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                                                    showLoadingDialog(false);
                                                }
                                            }));


                                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                                            builder.setMessage(getString(R.string.nopermission));
                                            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            };
                                            builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                                            builder.show();
                                        } else if (getPatientID().length() <= 0) {
                                            Intent mainIntent = new Intent(MoreAppsActivity.this, CmolServiceMenuActivity.class);
                                            mainIntent.putExtra("loginFlag", false);
                                            mainIntent.putExtra("appType", 0);

                                            startActivity(mainIntent);
                                            showLoadingDialog(false);
                                            finish();
                                        } else {
                                            // A patient is logged in locally, so the server
                                            // decides through checkSingleLogin whether this device
                                            // may continue.
                                            checkSingleLogin(getPatientID());
                                        }
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                                    builder.setMessage(getString(R.string.dialog_maintenance_desc));
                                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    };
                                    builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                                    builder.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
                                builder.setMessage(getString(R.string.dialog_no_network_desc));
                                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                };
                                builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
                                builder.show();
                            }
                        } else {
                            // Other appactivity entries open in the in-app web view titled with
                            // the tile's name.
                            String rightURL = mMoreAppsAdapter.getAppUrl(location);
                            Intent i = new Intent(MoreAppsActivity.this, BasicWebViewActivity.class);
                            i.putExtra("EXTRA_SCREEN_TITLE", mMoreAppsAdapter.getAppName(location));
                            i.putExtra("EXTRA_WEB_URL", rightURL);
                            startActivity(i);
                        }
                    } else {

                        // Any other URL, such as a store page, opens through a view intent once
                        // the network and URL checks pass; when either fails it is only logged,
                        // with no message for the user.
                        if (NetworkHelper.isNetworkAvailable(MoreAppsActivity.this)) {
                            String appurl = mMoreAppsAdapter.getAppUrl(location);
                            AppLog.e(appurl);

                            if (NetworkHelper.checkIfURLExists(appurl)) {

                                showLoadingDialog(true);
                                AppLog.e("isNetworkAvailable");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(appurl));
                                AppLog.e(appurl);

                                startActivity(intent);
                            } else {
                                AppLog.e("checkIfURLExists is false");
                            }


                        } else {
                            AppLog.e("isNetworkUnAvailable");
                        }
                    }
                }else{

                    // the app is installed: launch it
                    AppLog.e("isRun?");
                    PackageManager manager = getPackageManager();
                    // If the package has no launch intent, i is null and the next call throws; the
                    // catch below swallows it, so the tap does nothing.
                    Intent i = manager.getLaunchIntentForPackage(mMoreAppsAdapter.getAppPackageName(location));
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Below Android Q a missing READ_PHONE_STATE permission shows a message whose OK closes the
     * activity. Otherwise, with no logged-in patient, the menu opens logged out with the given app
     * type; with one, the server check runs. AppType reaches the menu only in that logged-out
     * case.
     */
    void AccessSystem(int AppType)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MoreAppsActivity.this);
            builder.setMessage(getString(R.string.nopermission));
            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            builder.setNeutralButton(getString(R.string.dialog_ok), btnListener);
            builder.show();
        } else if (getPatientID().length() <= 0) {
            Intent mainIntent = new Intent(MoreAppsActivity.this, CmolServiceMenuActivity.class);
            mainIntent.putExtra("loginFlag", false);
            mainIntent.putExtra("appType", AppType);
            startActivity(mainIntent);
            showLoadingDialog(false);
            finish();
        } else {
            checkSingleLogin(getPatientID());
        }
    }

    /**
     * Scans all installed applications for an exact package-name match; a null name matches none
     * and gives false. On Android 11 and later the list holds only packages visible to this app.
     */
    public boolean isPackageExisted(String targetPackage){

        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }


    /**
     * Column order in PROJECTION must match the index constants below; ANDROID_LINK is the fourth
     * column, so its index is 3.
     */
    public static interface SubAppListQuery {
        String[] PROJECTION = {
                TwghContent.SubAppListRecord.Columns.APP_NAME_EN.getName(),
                TwghContent.SubAppListRecord.Columns.APP_NAME_TC.getName(),
                TwghContent.SubAppListRecord.Columns.APP_NAME_SC.getName(),
                TwghContent.SubAppListRecord.Columns.ANDROID_LINK.getName(),
                TwghContent.SubAppListRecord.Columns.ANDROID_IDENTIFIER.getName(),
                TwghContent.SubAppListRecord.Columns.APP_ICON_LINK.getName(),
        };
        int PROJECTION_COL_NAME_EN = 0;
        int PROJECTION_COL_NAME_TC = 1;
        int PROJECTION_COL_NAME_SC = 2;
        int PROJECTION_COL_ANDROID_LINK = 3;
        int PROJECTION_COL_ANDROID_ID = 4;
        int PROJECTION_COL_APP_ICON_LINK = 5;
    }


    /**
     * With AppType 1 and no stored agreement (flag not 1), the terms screen opens for result first
     * and onActivityResult closes this activity if it is still not agreed. The drawer slides in
     * either way.
     */
    public void animateDrawerOpen(int AppType) {

        SharedPreferences pref = getSharedPreferences("AgreeDisclaimFlag", MODE_PRIVATE); // 0 - for private mode
        int AgreedisclaimFlagValue = pref.getInt("AgreeDisclaimFlagValue", 0);

        if(AppType ==1 && AgreedisclaimFlagValue !=1 )
        {
            Bundle seudoBundle = new Bundle();
            seudoBundle.putString("EXTRA_SCREEN_TITLE",getString(R.string.menu_terms));
            seudoBundle.putInt("EXTRA_SCREEN_TYPE", WebViewDisclaim.ScreenType.TERMS);

            Intent intent = new Intent(this, WebViewDisclaim.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(seudoBundle);

            startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
        }



        // For a 600 px drawer laid out at the top, y becomes -600 so it sits fully above, and
        // translationY(0) slides it back into place; alpha is set only after this move.
        mDrawerLayout.setY( - mDrawerLayout.getHeight());
        mDrawerLayout.setAlpha(1);
        mDrawerLayout.animate().translationY(0);

    }

    public void animateDrawerCloseAndFinish() {
        // Slides the drawer up by its own height and only then closes the activity;
        // overridePendingTransition(0, 0) stops the window animation from playing on top of the
        // slide.
        mDrawerLayout.animate().y(-mDrawerLayout.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Calls the base finish directly, because this class's finish would start
                        // the close animation again.
                        MoreAppsActivity.super.finish();
                        overridePendingTransition(0, 0);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        SharedPreferences pref = getSharedPreferences("AgreeDisclaimFlag", MODE_PRIVATE); // 0 - for private mode
        int AgreedisclaimFlagValue = pref.getInt("AgreeDisclaimFlagValue", 0);

        if( AgreedisclaimFlagValue !=1 ) {
            finish();
        }

    }
}
