/*
 * Hosts one of several patient services. For appType 1 to 3 it loads a service web page into a
 * WebView, with the logged-in patient id, token, device id and an encrypted timestamp in the query
 * string. For any other value it shows a native menu area built from two fragments. The logged-in
 * patient is whichever row of the local cmolAppointmentPatient table has Login_Status 1:
 * checkLogin rewrites that table from a server reply and getCurrentPid reads it back. Token,
 * device id, VIP state and appointment counts live in the "cmolConfig" shared preferences, written
 * by the set helpers and read by the get helpers.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolDownloader;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.fragment.CmolPatientFragment;
import com.lorvelia.android.fragment.CmolServiceMenuFragment;

import io.jsonwebtoken.SignatureException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies setActionBarTitle and the onActionBarLeftBtnClick hook
 * overridden here.
 */
public class CmolServiceMenuActivity extends BaseActivity{
    private FragmentManager manager;
    /**
     * Each stack receives the single fragment of its kind created in onCreate. The fragments shown
     * on screen are the ones added by the transaction there.
     */
    private Stack<CmolPatientFragment> patientfragmentStack = new Stack<CmolPatientFragment>();
    private Stack<CmolServiceMenuFragment> fragmentStack = new Stack<CmolServiceMenuFragment>();
    /**
     * Set during construction to the Activity itself, and used for preferences, database helpers,
     * Volley queues and toasts.
     */
    private Context context = CmolServiceMenuActivity.this;
    /**
     * Created by initDialog in onCreate. getAppointmentNo checks it for null before showing it,
     * but checkLogin cancels it directly, so initDialog must run before checkLogin.
     */
    private ProgressDialog mProgressDialog; // Dialog
    /**
     * Device identifier read from TelephonyManager on API levels below 29, then sent with the
     * login call and to updateIMEI. It stays null on API 29 and above, and whenever the
     * phone-state permission has not yet been granted.
     */
    String IMEI;
    private WebView mWebView;
    private LinearLayout mMenu_main;

    Integer appType = 1;            // 1: 重配處方 // 2: 中醫門診預約服務 // 3: 帳單繳付
    /**
     * Set on the first pause and never cleared. From then on, every later resume runs the checks
     * in onResume.
     */
    Boolean isPaused = false;
    /**
     * Patient id the web page was built with. It stays empty unless appType is 1 to 3 and a
     * logged-in patient row exists.
     */
    String current_pid = "";

    @Override
    protected void onPause(){
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume(){
        super.onResume();

        // For the three web-page types, the pid used to build the page is compared with the
        // current logged-in row. If patient A's page is open and patient B has since logged in,
        // the activity finishes and relaunches with the same intent so the URL is rebuilt for B.
        // Any other appType refreshes the appointment counts instead.
        if (isPaused){
            if(appType == 1){
                if(!current_pid.toString().equals(getCurrentPid())){
                    finish();
                    startActivity(getIntent());
                }
            }else if(appType == 2){
                if(!current_pid.toString().equals(getCurrentPid())) {
                    finish();
                    startActivity(getIntent());
                }
            }else if(appType == 3) {
                if (!current_pid.toString().equals(getCurrentPid())) {
                    finish();
                    startActivity(getIntent());
                }
            }else{
                getAppointmentNo(getCurrentPid());
            }
        }
    }

    @Override
    protected void onActionBarLeftBtnClick() {
        // Only the appType 1 page navigates back inside the WebView; every other type asks for
        // confirmation before closing.
        if(appType != 1){
            new AlertDialog.Builder(CmolServiceMenuActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.webapp_exitmsg)
                    .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }

                    })
                    .setNegativeButton(R.string.cm_no, null)
                    .show();
        }else {
            // These checks look for substrings of the current page URL, where indexOf returns -1
            // when the text is absent. On a matching page one step back in history is taken, and
            // the activity closes only when there is no history to go back to.
            if (mWebView.getUrl().indexOf("VPC_3Party_Order") >= 0 && appType == 1) {

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else if (mWebView.getUrl().indexOf("https://migs.mastercard.com.au/vpcpay") >= 0 && appType == 1) {

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else if (mWebView.getUrl().indexOf("https://migs.mastercard.com.au/ssl?sessionid=") >= 0 && appType == 1) {

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else if (mWebView.getUrl().indexOf("/payment.php?") >= 0 && appType == 1) {

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                    mWebView.goBack();
                } else {
                    finish();
                }
            } else {
                // Any other page of the appType 1 flow gets the same exit confirmation as the
                // other types.
                new AlertDialog.Builder(CmolServiceMenuActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.webapp_exitmsg)
                        .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        })
                        .setNegativeButton(R.string.cm_no, null)
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key never navigates inside the WebView. It always asks before
        // finishing, whatever the appType.
        new AlertDialog.Builder(CmolServiceMenuActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.webapp_exitmsg)
                .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }

                })
                .setNegativeButton(R.string.cm_no, null)
                .show();
    }

    /**
     * Returns the device id stored by setMyIMEI, or null if none has been stored. onCreate reads
     * it while building URLs before its own setMyIMEI call, so at that point the value comes from
     * an earlier run.
     */
    private String getIMEI(){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        String IMEI = appSharedPrefs.getString("IMEI", null);

        return IMEI;
    }
    /**
     * Opens the cmAppointment database and takes Patient_ID from the first row whose Login_Status
     * is 1. It closes the cursor, database and helper before returning, and returns an empty
     * string when no row matches.
     */
    private String getCurrentPid(){
        String strCurrentPid = "";
        CmolSQLiteOpenHelper cmAppDatabase = new CmolSQLiteOpenHelper(context, "cmAppointment", null);
        SQLiteDatabase sqlCmAppDatabase = cmAppDatabase.getWritableDatabase();

        // Get the logged-in patient id from database
        final String sqlQueryCurrentPid = "SELECT id AS _id,Patient_ID,Mask_Name,Login_Status from cmolAppointmentPatient where Login_Status = ?";
        Cursor currentPatientCursor = sqlCmAppDatabase.rawQuery(sqlQueryCurrentPid, new String[] {"1"});

        if(currentPatientCursor.moveToFirst()) {
            int currentPidColId = currentPatientCursor.getColumnIndex("Patient_ID");
            strCurrentPid = currentPatientCursor.getString(currentPidColId);
        }

        currentPatientCursor.close();
        sqlCmAppDatabase.close();
        cmAppDatabase.close();

        return strCurrentPid;
    }
    /**
     * Token saved by setToken from the login reply, or an empty string if none has been saved.
     */
    private String getToken(){
        String token = "";
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        token = appSharedPrefs.getString("token", "");

        return token;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cmol_service_menu);

        mWebView = (WebView) findViewById(R.id.basic_web_view_webview);
        mMenu_main = (LinearLayout) findViewById(R.id.menu_main);

        // A missing appType extra makes getInt return 0, which falls to the final else and shows
        // the native menu. The intent must carry extras, since getExtras() is dereferenced
        // directly.
        appType = getIntent().getExtras().getInt("appType");

        App_Value.getInstance().setAppType(appType);

        String strEleXML ="cms_online_appointment_payment";
        // Loads the configured online appointment payment text into the shared App_Value
        // singleton.
        App_Value.getInstance().set_online_appointment_payment(FunctionActivity.getXMLinitData(strEleXML));

        Toast mToastToShow;
        mToastToShow = Toast.makeText(CmolServiceMenuActivity.this, App_Value.getInstance().get_online_appointment_payment(), Toast.LENGTH_LONG);


        // Seconds since the epoch, where integer division turns 12,345 ms into 12. Once encrypted,
        // it becomes the key parameter of each web URL built below.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String tmpAESkey = TwghApp.encryptAES(String.valueOf(currentTimestamp));
        String extUrlLink = "";
        // The three web types follow the same steps. Each reads the logged-in pid, takes the
        // stored token only when a pid was found, builds its service URL, sets the title,
        // configures the WebView and swaps the menu area for it.
        if(appType == 1) {
            String currentPid = getCurrentPid();
            String token = "";

            String strCurrentToken = "";

            if(currentPid != ""){
                current_pid = currentPid;
                strCurrentToken = getToken();

                token = strCurrentToken;

            }

            // Only the pid is encrypted; the token and device id are appended as stored, and no
            // value is URL-encoded.
            extUrlLink = TwghApp.URL_Str("url_herbstock") + "index.php?pid=" + TwghApp.encryptAES(currentPid) + "&tok=" + token + "&imei=" + getIMEI() + "&key=" + tmpAESkey;

            setActionBarTitle("重配處方");
            initWeb();
            mMenu_main.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(extUrlLink);
        }else if (appType == 2) {
            String currentPid = getCurrentPid();
            String token = "";
            String strCurrentToken = "";
            if(currentPid != ""){
                current_pid = currentPid;
                strCurrentToken = getToken();

                token = strCurrentToken;
            }
            // Unlike type 1, a failure while building the URL, such as an exception from
            // encryption, loads a fallback URL. That URL has empty pid, token and device id and no
            // key parameter.
            try {
                extUrlLink = TwghApp.URL_Str("url_gopd") + "index.php?pid=" + TwghApp.encryptAES(currentPid) + "&tok=" + token + "&imei=" + getIMEI() + "&key=" + tmpAESkey;
            } catch (Exception e) {
                extUrlLink = TwghApp.URL_Str("url_gopd")  + "index.php?pid=" + "" + "&tok=" + "" + "&imei=" + "";
            }
            setActionBarTitle("中醫門診預約服務");
            initWeb();
            mMenu_main.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(extUrlLink);
        }else if (appType == 3) {
            String currentPid = getCurrentPid();
            String token = "";
            String strCurrentToken = "";
            if(currentPid != ""){
                current_pid = currentPid;
                strCurrentToken = getToken();

                token = strCurrentToken;
            }
            try {
                extUrlLink = TwghApp.URL_Str("url_ebill") + "index.php?pid=" + TwghApp.encryptAES(currentPid) + "&tok=" + token + "&imei=" + getIMEI() + "&key=" + tmpAESkey;
            } catch (Exception e) {
                extUrlLink = TwghApp.URL_Str("url_ebill") + "index.php?pid=" + "" + "&tok=" + "" + "&imei=" + "";
            }
            setActionBarTitle("帳單繳付");
            initWeb();
            mMenu_main.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(extUrlLink);
        }else{
            mMenu_main.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            setActionBarTitle("中醫預約服務");
        }

        // Redirects to a not-available page when the App_Value VIP value is exactly "1". finish()
        // only schedules the close, so the rest of onCreate still runs for this instance.
        if(App_Value.getInstance().getVip().equals("1")){
            Intent i = new Intent( CmolServiceMenuActivity.this, BasicWebViewActivity.class);
            i.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData()+"notavailable.html");

            startActivity(i);
            finish();

        }

        Log.v("FPS-payment_request:","aa");

        // Below API 29 the id comes from TelephonyManager: getImei on API 26 and later,
        // getDeviceId before that, and both need READ_PHONE_STATE. Without the permission, a
        // request is made with code 1 and the current IMEI field is stored, which is null on a
        // fresh instance. From API 29 the Android ID is stored instead, and the IMEI field is left
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT < 29) {

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                IMEI = telephonyManager.getImei();
            } else {
                IMEI = telephonyManager.getDeviceId();
            }
            setMyIMEI(IMEI);
        }else{
            setMyIMEI(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        }

        Log.v("FPS-payment_request:","aa");

        // Must run before checkLogin and getAppointmentNo, which show or cancel this dialog.
        initDialog();

        // Sends the enquiry with an empty pid and credential. A reply entry with an error code
        // other than 0 only closes the dialog.
        checkLogin("", "");

        Bundle mBundle = getIntent().getExtras();
        boolean loginFlag = mBundle.getBoolean("loginFlag");
        Boolean loginFlagBoolean = (Boolean)loginFlag;
        boolean isVIP = mBundle.getBoolean("isVIP");
        Boolean VIPBoolean = (Boolean)isVIP;
        String VIPID = mBundle.getString("VIP");
        String imei = mBundle.getString("imei");
        String extToken = mBundle.getString("token");
        String loginedPid = "";
        // When the caller reports a logged-in state, the appointment counts are fetched and the
        // current pid is handed to the menu fragment. Otherwise loginedPid stays empty.
        if(loginFlagBoolean){
            getAppointmentNo(getCurrentPid());
            loginedPid = getCurrentPid();
            String token = mBundle.getString("token");
        }

        // Combined pid string written by setAllPid, or null if it was never stored.
        String combinedPid = getAllPid();

        // Reference data is downloaded when the stored CONFIG_DATE differs from tomorrow's date in
        // yyyyMMdd form. Tomorrow is now plus 86,400,000 ms (1000 × 60 × 60 × 24). A null stored
        // date also triggers the download.
        Date condate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date tomorrow = new Date(condate.getTime() + (1000 * 60 * 60 * 24));
        String expirationDate = format.format(tomorrow);

        if(getConfigDate() == null || !getConfigDate().equals(expirationDate)) {
            CmolSQLiteOpenHelper cmAppDBHelper  = new CmolSQLiteOpenHelper(CmolServiceMenuActivity.this, "cmAppointment", null);
            SQLiteDatabase sqliteDb = cmAppDBHelper.getWritableDatabase();

            String[] tasks = new String[]{"listClinic", "listAppDate", "listCMP", "listSpecialty", "listClinicAddress"};

            // The open database goes to CmolDownloader along with the five listing tasks, and it
            // is not closed here.
            new CmolDownloader(CmolServiceMenuActivity.this, sqliteDb).execute(tasks);

        }

        // fragment1 fills the patient area; fragment2 fills the menu area and receives the login
        // details set below.
        CmolPatientFragment fragment1 = new CmolPatientFragment();
        CmolServiceMenuFragment fragment2 = new CmolServiceMenuFragment();

        Bundle bundle = new Bundle();
        // for fragment2
        bundle.putString("pid", loginedPid);
        bundle.putBoolean("VIP", VIPBoolean);
        bundle.putString("combinedPid", combinedPid);
        bundle.putString("VIPID", VIPID);
        bundle.putString("token", extToken);
        bundle.putString("imei", imei);
        fragment2.setArguments(bundle);

        manager = getFragmentManager();

        patientfragmentStack.push(fragment1);
        fragmentStack.push(fragment2);

        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them itself, and adding them again would put duplicates in both containers.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(R.id.fragmentsPatient, fragment1);
            transaction.add(R.id.fragmentsMenu, fragment2);

            transaction.commit();
        }

    }
    /**
     * Fits the page to the screen width and allows pinch zoom without zoom buttons. It also turns
     * on JavaScript and DOM storage and exposes a WebAppInterface to page scripts under the name
     * "android".
     */
    private void initWeb() {
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new WebAppInterface(this), "android");
        // Returning true after loadUrl keeps every link navigation inside this WebView, including
        // links to other hosts, instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {


                mWebView.loadUrl(url);

                return true;
            }
        });
    }
    /**
     * Each set helper writes one key to the "cmolConfig" preferences with apply(), which updates
     * the in-memory values at once and saves to disk in the background.
     */
    private void setVIPFlag(Boolean vipFlag){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putBoolean("isVIP", vipFlag);
        edit.apply();
    }
    private void setVIPID(String vipID){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putString("VIPID", vipID);
        edit.apply();
    }
    private void setAllPid(String combinedPid){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putString("combinedPid", combinedPid);
        edit.apply();
    }
    private void setLoginedPid(String loginedPid){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putString("loginPid", loginedPid);
        edit.apply();
    }
    private void setToken(String extToken){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putString("token", extToken);
        edit.apply();
    }
    /**
     * Reports the device id for a pid to the updateIMEI handler by GET, with both values appended
     * unencoded. For example, pid P1 and id X give handler.php?fun=updateIMEI&pid=P1&newIMEI=X.
     */
    private void updateIMEI(String PID, String IMEI){
        RequestQueue queue = Volley.newRequestQueue(context);
        String data = App_Value.getInstance().getData();
        String arguments = PID + "&newIMEI=" + IMEI;
        String url = data + "handler.php?fun=updateIMEI&pid=" + arguments;

        CmApiController apiController = new CmApiController(url, queue);
        apiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                // For each reply entry, err "0" only logs success and err "1" shows the no-network
                // message. An entry that fails to parse shows the same message and stops the loop.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObj = response.getJSONObject(i);
                        String err = jsonObj.getString("err");
                        if(err.equals("0")) {
                            Log.e("update IMEI", "success");
                        } else if(err.equals("1")) {
                            Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Timeouts and connection failures show the no-network message and server errors
                // show the maintenance message; any other error type produces no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError|| error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }

    /**
     * Sends pid, credential, the fixed key "1" twice and the device id to the enquiry_patient
     * endpoint. A reply entry with err 0 saves the returned token and marks one patient row as
     * logged in. It then records the login time and VIP state, reports the device id and closes
     * the activity.
     */
    private void checkLogin(String pid, String credential) {
        String andriod_key = "1";
        String file_url = App_Value.getInstance().getData() + "handler.php?fun=";
        final String endP_enquiry = "enquiry_patient";
        final String dataKey = "Patient_ID";

        // The dialog is not shown here, so this cancel only ensures it is closed before the
        // request; it depends on initDialog having run.
        mProgressDialog.cancel();

        RequestQueue queue = Volley.newRequestQueue(this);

        CmApiController apiController = new CmApiController(file_url + endP_enquiry, queue);
        apiController.performLoginCall(new CmApiController.LoginCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObj = response.getJSONObject(i);
                        int error = jsonObj.getInt("err");

                        if (error == 0) {
                            setToken(jsonObj.getString("user_token")); // for matching with url
                            CmolSQLiteOpenHelper cmAppDBHelper = new CmolSQLiteOpenHelper(CmolServiceMenuActivity.this, "cmAppointment", null);
                            SQLiteDatabase sqliteDb = cmAppDBHelper.getWritableDatabase();

                            // check if the patient is already stored
                            Cursor cursor = sqliteDb.rawQuery("SELECT * from cmolAppointmentPatient where " + dataKey + " = ?", new String[]{pid});
                            // The lookup uses the pid argument, not the server's Patient_ID; a
                            // count above zero means this patient already has a row.
                            int userCount = cursor.getCount();

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                            String currentDateAndTime = sdf.format(new Date());

                            // Clearing every row first keeps at most one row at status 1, which
                            // getCurrentPid relies on. SQLite column names ignore case, so
                            // login_status here is the same Login_Status column read there.
                            if(userCount  > 0){
                                // set login status to false (0 is false , 1 is true) before updating selected patient
                                sqliteDb.execSQL("update cmolAppointmentPatient set login_status ='0'");

                                String strPid = pid;
                                final String sqlUpdatePatientID = "update cmolAppointmentPatient set login_status ='1'" + " where " + dataKey + " = ?";
                                sqliteDb.execSQL(sqlUpdatePatientID, new Object[]{strPid});

                                final String sqlUpdatePatientLoginTime = "update cmolAppointmentPatient set Login_Time = ?" + " where " + dataKey + " = ?";
                                sqliteDb.execSQL(sqlUpdatePatientLoginTime, new Object[]{currentDateAndTime, strPid});

                                // A vip value longer than one character counts as a VIP id. "V123"
                                // sets the flag and stores the id, while "" or "0" clears both.
                                if (jsonObj.getString("vip").length() >1) {
                                    setVIPFlag(true);
                                    setVIPID(jsonObj.getString("vip"));
                                } else {
                                    setVIPFlag(false);
                                    setVIPID("");
                                }
                            }else {
                                final String sqlPatientUpdate = "update cmolAppointmentPatient set login_status ='0'";
                                sqliteDb.execSQL(sqlPatientUpdate);

                                // INSERT
                                String strPid = jsonObj.getString(dataKey);
                                String strMaskName = jsonObj.getString("Mask_Name");
                                String strChiName = jsonObj.getString("Chi_Name");
                                String strEngName = jsonObj.getString("Eng_Name");
                                String strVip = jsonObj.getString("vip");

                                final String sqlPatientInsert = "INSERT INTO " + "cmolAppointmentPatient" +
                                        " ( Chi_Name" + " ," + "Eng_Name" + " , Mask_Name, Patient_ID, Login_Status,Login_Time,Token,VIP) VALUES " +
                                        " ( ? , ? , ? , ? , 1, ?, ?, ? );";

                                sqliteDb.execSQL(sqlPatientInsert, new Object[]{strChiName, strEngName, strMaskName, strPid, currentDateAndTime, jsonObj.getString("user_token"), strVip});

                                if (strVip.length() > 1) {
                                    setVIPFlag(true);
                                    setVIPID(jsonObj.getString("vip"));
                                } else {
                                    setVIPFlag(false);
                                    setVIPID("");
                                }
                            }

                            // Stores the requested pid as the logged-in pid, not the Patient_ID
                            // from the reply.
                            setLoginedPid(pid);
                            updateIMEI(pid, IMEI);
                            mProgressDialog.cancel();

                            // The activity closes on the first successful entry. The database is
                            // closed afterwards because finish only schedules the close.
                            finish();

                            sqliteDb.close();
                            cmAppDBHelper.close();
                        } else {
                            mProgressDialog.cancel();
                        }

                    } catch (JSONException e) {
                        Log.e("JSONException", e.toString());
                        mProgressDialog.cancel();
                    }
                }
                // Closes the dialog even when the array is empty and the loop never runs.
                mProgressDialog.cancel();
            }

            @Override
            public void onError(VolleyError error) {
                // Errors are only logged; the dialog is left as it is.
                Log.e("ServerError", error.toString());
            }
        }, pid, credential, andriod_key, IMEI, andriod_key);
    }
    /**
     * Stores the device id found in onCreate, which getIMEI returns to later URL builds.
     */
    private void setMyIMEI(String IMEI){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putString("IMEI", IMEI);
        edit.apply();
    }
    private Boolean getVIPFlag(){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        Boolean vipFlag = appSharedPrefs.getBoolean("isVIP", false);

        return vipFlag;
    }
    private String getVIPid(){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        String VIPID = appSharedPrefs.getString("VIPID", null);

        return VIPID;
    }

    private String getAllPid(){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        String combinedPid = appSharedPrefs.getString("combinedPid", null);

        return combinedPid;
    }

    private String getLoginedPid(){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        String loginedPid = appSharedPrefs.getString("loginPid", null);

        return loginedPid;
    }

    /**
     * Date of the last reference-data download as a yyyyMMdd string, compared in onCreate; null
     * until stored.
     */
    private String getConfigDate(){
        SharedPreferences appSharedPrefs = context.getSharedPreferences("cmolConfig", 0);
        String expirationDate = appSharedPrefs.getString("CONFIG_DATE", null);

        return expirationDate;
    }
    private void initDialog() {
        mProgressDialog = new ProgressDialog(CmolServiceMenuActivity.this);
        // Non-cancellable, so the user cannot dismiss it while a request is running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }
    /**
     * Saves both appointment counts as strings under their own keys in one apply.
     */
    private void setAppointmentNo(String existingApp, String deletedApp){
        SharedPreferences appSharedPrefs = context.getSharedPreferences(
                "cmolConfig", 0);
        SharedPreferences.Editor edit = appSharedPrefs.edit();
        edit.putString("existingAppointmentNo", existingApp);
        edit.putString("deletedAppointmentNo", deletedApp);
        edit.apply();
    }
    /**
     * Shows the given message; its only button closes the activity.
     */
    void invalid_code(String errDesc){
        AlertDialog.Builder build = new AlertDialog.Builder(CmolServiceMenuActivity.this);
        build.setMessage(errDesc);
        build.setNeutralButton(getResources().getString(R.string.cm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { finish(); }
        });
        build.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("Scan-result:", "nono");

        // Request code 2 carries a scanned 2D code result and request code 1 a payment result. For
        // code 2, a cancelled or first-user result reports an invalid operation, and success
        // passes the client and reference ids to the page's assign_id function.
        if((resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER) && requestCode == 2) {
            // handle result of 2d coded
            invalid_code("無效操作");
        } else {
            if(resultCode == RESULT_OK && requestCode == 2) {
                // handle result of 2d coded
                Bundle extras = data.getExtras();
                String jwt_data = extras.getString("jwt_data");
                String clientid = extras.getString("extClientID");
                String refid = extras.getString("extRefID");
                String SystemFun = extras.getString("extSystemFun");
                try {
                    // JSONObject.quote wraps each value in double quotes and escapes special
                    // characters, so the ids become valid JavaScript string literals, for example
                    // assign_id("C1", "R9").
                    String funct = "assign_id(" + JSONObject.quote(clientid) + ", " + JSONObject.quote(refid) + ")";

                    mWebView.evaluateJavascript(funct, null);

                } catch(SignatureException se) {
                    invalid_code("無效的二維碼");
                }

            } else if(resultCode== RESULT_CANCELED && requestCode == 1) {
                AlertDialog.Builder build = new AlertDialog.Builder(CmolServiceMenuActivity.this);
                build.setMessage(getResources().getString(R.string.cmol_fps_error));
                build.setNeutralButton(getResources().getString(R.string.cm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { finish(); }
                });
                build.show();
            } else if(resultCode == RESULT_OK && requestCode == 1) {
                AlertDialog.Builder build = new AlertDialog.Builder(CmolServiceMenuActivity.this);
                build.setMessage("繳費成功，正處理預約資料，請稍候...");
                build.setNeutralButton(getResources().getString(R.string.cm_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { finish(); }
                });
                build.show();
            }
        }
    }

    /**
     * Fetches the existing and deleted appointment counts for a pid, saves them, and replaces the
     * patient area with a new CmolPatientFragment built from them. The dialog is shown while the
     * request runs and cancelled on every outcome that calls back.
     */
    private void getAppointmentNo(String PID){
        if(mProgressDialog != null) {
            mProgressDialog.show();
        }

        RequestQueue queue = Volley.newRequestQueue(context);
        String data = App_Value.getInstance().getData();
        String url = data + "handler.php?fun=appointment_record_number&pid="+PID;

        CmApiController apiController = new CmApiController(url, queue);
        apiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess(JSONArray response) {
                // The defaults of "0" survive an empty array. With several entries the last one
                // wins: entries (2,1) then (3,0) save 3 and 0.
                String existingAppointment = "0";
                String deletedAppoinment = "0";
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObj = response.getJSONObject(i);
                        existingAppointment = jsonObj.getString("Existing_Appointment");
                        deletedAppoinment = jsonObj.getString("Deleted_Appointment");
                    }
                    setAppointmentNo(existingAppointment, deletedAppoinment);

                    FragmentManager fragment_manager = getFragmentManager();
                    FragmentTransaction mTransaction = fragment_manager.beginTransaction();

                    // replace removes whatever fragment is in the patient area, including the one
                    // added in onCreate, and tags the new one "patientFragment".
                    mTransaction.replace(R.id.fragmentsPatient, new CmolPatientFragment(existingAppointment, deletedAppoinment), "patientFragment");

                    mTransaction.commit();
                    mProgressDialog.cancel();
                } catch (JSONException e) {
                    mProgressDialog.cancel();
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(VolleyError error) {
                // Uses the same error-to-message mapping as updateIMEI, but cancels the dialog
                // first.
                mProgressDialog.cancel();
                if (error instanceof TimeoutError || error instanceof NoConnectionError|| error instanceof NetworkError) {
                    Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    Log.e("TimeoutError", error.toString());
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    Log.e("ServerError", error.toString());
                }
            }
        });
    }
}
