/*
 * Shows the appointment-service menu as a list and opens a different activity or web page for each
 * row. The argument bundle read in onCreate (pid, token, imei, VIP flag, VIPID) decides which rows
 * exist and feeds the extras and URLs built later. onCreateView builds the list, the progress
 * dialog and the shared Volley queue, and starts a request that fills the today-appointment badge.
 * onResume then refreshes the login flag and reloads the clinic codes into the local SQLite table
 * in two chained requests. Each finished request cancels the one shared progress dialog, and
 * onDestroy stops the queue.
 */
package com.lorvelia.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.activity.BasicWebViewActivity;
import com.lorvelia.android.activity.CmolAppointmentMenuActivity;
import com.lorvelia.android.activity.CmolMyAppointmentActivity;
import com.lorvelia.android.activity.CmolSearchDoctorActivity;
import com.lorvelia.android.activity.CmolVIPActivity;
import com.lorvelia.android.activity.WebViewScreenActivity;
import com.lorvelia.android.api.CmApiController;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CmolServiceMenuFragment extends Fragment {

    /**
     * Evaluated while the fragment is constructed, before it is attached.
     */
    private Activity cmolservicemenu = this.getActivity();
    protected ProgressDialog mProgressDialog;
    /**
     * Static, so its value is shared by every instance of this fragment. It is refreshed in
     * onCreate and onResume and read by the row and header click handlers.
     */
    public static Boolean isUserLoggedIn;

    /**
     * Parallel to image. Index i of both lists makes up row i of the menu, so both lists must
     * always be the same length and in the same order.
     */
    private List<Integer> MENU_TEXT_RES = new ArrayList<>();

    private List<Integer> image = new ArrayList<>();

    private SimpleAdapter simpleAdapter;
    private ListView cmolListView;

    private TextView cmolChooseService;

    private LinearLayout mMenuContentLayout;

    /**
     * vipid is the VIPID argument for VIP users and the empty string otherwise.
     */
    private String pid, token, imei,vipid;
    private String combinedPid;
    private Boolean isVIP;
    private RequestQueue requestQueue;


    private RelativeLayout todayAppointment;
    private TextView today_appointment_number;
    private TextView today_appointment_date;
    private long lastClickTime;

    private Context context;
    ArrayList<Map<String, String>> TodayAppointmentList = new ArrayList<>();
    private ArrayList<String> patientNameList = new ArrayList<>();
    private Set<String> patientNameSet = new HashSet<>();
    private ArrayList<String> pidList;

    /**
     * Both URLs are fixed when the fragment is constructed, from the base address held by
     * App_Value at that moment.
     */
    private String guildeLineUrl = App_Value.getInstance().getData()+ "cmol_guide/cmol_main.html";
    private String maintenanceUrl = App_Value.getInstance().getData()+ "maintenance.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and carry these keys. pid must also be non-null whenever
        // VIP is true, because createList and the click handler call pid.length() in that case.
        pid = getArguments().getString("pid");
        isVIP = getArguments().getBoolean("VIP");
        combinedPid = getArguments().getString("combinedPid");
        token= getArguments().getString("token");
        imei= getArguments().getString("imei");
        // Must run before onCreateView, which turns these lists into the menu rows.
        createList(isVIP);
        isUserLoggedIn = checkIfUserLoggedIn();

        if(isVIP){
            vipid = getArguments().getString("VIPID");
        }else{
            vipid = "";
        }
    }

    /**
     * Builds five fixed rows, then an optional VIP booking row, then the guide and maintenance
     * rows. A VIP user with a non-empty pid gets 8 rows (guide at 6, maintenance at 7). Anyone
     * else gets 7 rows (guide at 5, maintenance at 6). The click switch relies on these positions.
     */
    private void createList(Boolean isVIP) {
        MENU_TEXT_RES.add(R.string.cmol_menu_appointment);
        MENU_TEXT_RES.add(R.string.cmol_menu_myappointment);
        MENU_TEXT_RES.add(R.string.cmol_menu_cmpinfo);
        MENU_TEXT_RES.add(R.string.cmol_menu_centerinfo);
        MENU_TEXT_RES.add(R.string.cmol_menu_terms);

        image.add(R.drawable.school_calendar);
        image.add(R.drawable.hand_holding_up_a_clock);
        image.add(R.drawable.doctor_2);
        image.add(R.drawable.search);
        image.add(R.drawable.folded_document_icon);

                // Short-circuit order matters: pid is dereferenced only when isVIP is true.
                if (isVIP && pid.length() > 0) {
                    MENU_TEXT_RES.add(R.string.cmol_vip_booking);
                    image.add(R.drawable.vip);
                }
        MENU_TEXT_RES.add(R.string.cmol_guide);
        image.add(R.drawable.cmol_hint);

        MENU_TEXT_RES.add(R.string.cmol_maintenance);
        image.add(R.drawable.maintenance);

    }

    @Override
    public void onResume() {
        super.onResume();
        isUserLoggedIn = checkIfUserLoggedIn();
        // Always starts at step 0, which then chains to step 1. The clinic codes are therefore
        // reloaded each time the fragment comes back to the foreground.
        getSpinnerInfo_get(0);
    }

    @Override
    public void onDestroy() {
        // Stopping and nulling the queue lets getRequestQueue build a fresh one if the fragment is
        // used again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_cmol_service_menu,container, false);

        // Must come before initTodayAppointment, which shows mProgressDialog right away, and
        // before onResume, which shows it again.
        initDialog();

        // RequestQueue initialized
        getRequestQueue();

        initTodayAppointment(view);

        cmolChooseService = (TextView) view.findViewById(R.id.cmolChooseService); // Choose Service Title TextView

        cmolListView = (ListView) view.findViewById(R.id.cmolListView); // List of Menus

        // List view: Menu
        List<Map<String, Object>> data = new ArrayList<>();

        // Each map's keys match the from-array given to the SimpleAdapter below. Every row gets
        // the same arrow icon on the right.
        for (int i=0 ; i < MENU_TEXT_RES.size();i++){
            Map<String, Object> item = new HashMap<>();

            item.put( "image", image.get(i));
            item.put( "text", getString(MENU_TEXT_RES.get(i)) );
            item.put("right_image",R.drawable.move_to_next);

            data.add(item);

        }

        // Setting Adapter to ListView
        simpleAdapter = new SimpleAdapter(getActivity(), data,
                R.layout.fragment_service_menu_item, new String[] { "image","text", "right_image" }, new int[] { R.id.image,
                R.id.text, R.id.right_image });

        cmolListView.setAdapter(simpleAdapter);

        // Preventing double clicking
        cmolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come less than 1000 ms after the last accepted tap are ignored.
                // elapsedRealtime is used because it does not change when the wall clock is
                // changed.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Positions come from the order in createList, so the meaning of 5, 6 and 7
                // depends on whether the VIP row was added.
                switch(position){
                    case 0: // Create Appointment
                        // Rows 0 and 1 need a logged-in patient; otherwise only the notice dialog
                        // is shown.
                        if (isUserLoggedIn){
                            Intent mFragmentSwitcherIntent = new Intent( getActivity(), CmolAppointmentMenuActivity.class);
                            mFragmentSwitcherIntent.putExtra("pid",pid);
                            mFragmentSwitcherIntent.putExtra("token",token);
                            mFragmentSwitcherIntent.putExtra("isChangeAppointment",false);
                            startActivity( mFragmentSwitcherIntent );
                        } else {
                            showLoginDialog();
                        }
                        break;
                    case 1: // My Appointment
                        if (isUserLoggedIn){
                            Intent mFragmentSwitcherIntent = new Intent( getActivity(), CmolMyAppointmentActivity.class );
                            mFragmentSwitcherIntent.putExtra("token",token);
                            mFragmentSwitcherIntent.putExtra("vipid",vipid);
                            mFragmentSwitcherIntent.putExtra("pid",pid);
                            mFragmentSwitcherIntent.putExtra("isVIP",isVIP);
                            startActivity( mFragmentSwitcherIntent );
                        } else {
                            showLoginDialog();
                        }
                        break;
                    case 2: // Doctor Information
                        Intent mFragmentSwitcherIntent = new Intent( getActivity(),
                                CmolSearchDoctorActivity.class );
                        startActivity( mFragmentSwitcherIntent );
                        break;
                    case 3: // Center Information
                        Intent basicWebView = new Intent( getActivity(),
                                BasicWebViewActivity.class );
                        basicWebView.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_menu_centerinfo));
                        basicWebView.putExtra("EXTRA_WEB_URL", "https://www.tungwah.org.hk/medical/mh-introduction/chinese-medicine/chinese-medicine-specialist-outpatient-services/" );
                        startActivity( basicWebView );
                        break;
                    case 4: // Terms & Cond..etc
                        Intent termsWebView = new Intent( getActivity(),
                                WebViewScreenActivity.class );
                        termsWebView.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.menu_terms));
                        termsWebView.putExtra("EXTRA_SCREEN_TYPE", WebViewScreenActivity.ScreenType.TERMS);
                        startActivity( termsWebView );
                        break;
                    // Position 5 is VIP booking when the VIP row exists, and the guide page
                    // otherwise.
                    case 5: // Case 5 for normal users to view guideline / VIP user to VIP booking page
                        if ( (isVIP && pid.length() > 0)){
                            if (isUserLoggedIn) {
                                String url_init = App_Value.getInstance().getURL_Init();
                                XMLParser parser = new XMLParser();
                                // Downloads and parses the init XML synchronously inside the click
                                // handler, before deciding which VIP screen to open.
                                String xml = parser.getXmlFromUrl(url_init);
                                Document doc = parser.getDomElement(xml);

                                NodeList nl = doc.getElementsByTagName("param");

                                String webVipKey = "";

                                // Each pass overwrites webVipKey, so the value from the last param
                                // element is used. With no param elements it stays empty and the
                                // native VIP screen is opened.
                                for (int i = 0; i < nl.getLength(); i++) {
                                    Element e = (Element) nl.item(i);
                                    webVipKey = parser.getValue(e,"cms_online_appointment_webvip");
                                }
                                if (webVipKey.equals("1")) {
                                    // The key parameter is the current local time in
                                    // yyyyMMddHHmmss form, passed through TwghApp.encryptAES.
                                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                                    String vipURL = TwghApp.URL_Str("url_vip") + "?token=" + token + "&vipid=" + vipid + "&imei=" + imei + "&app_pid=" + pid + "&key=" + TwghApp.encryptAES(timestamp);
                                    Log.v("vipvip", TwghApp.URL_Str("url_vip"));
                                    Intent basicWebView_1 = new Intent(getActivity(),
                                            BasicWebViewActivity.class);
                                    basicWebView_1.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_vip_booking));
                                    basicWebView_1.putExtra("EXTRA_WEB_URL",vipURL);
                                    startActivity(basicWebView_1);
                                }else{
                                    Intent vipBookingIntent = new Intent(getActivity(),CmolVIPActivity.class);
                                    vipBookingIntent.putExtra("VIPID",vipid);
                                    vipBookingIntent.putExtra("token",token);
                                    vipBookingIntent.putExtra("isChangeAppointment",false);
                                    startActivity(vipBookingIntent);
                                }
                            } else {
                                showLoginDialog();
                            }
                        } else { // Normal Users can view guideline
                            Intent basicWebView_1 = new Intent(getActivity(),
                                    BasicWebViewActivity.class);
                            basicWebView_1.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_guide));
                            basicWebView_1.putExtra("EXTRA_WEB_URL", guildeLineUrl);
                            startActivity(basicWebView_1);
                        }
                        break;
                        // Position 6 is the guide for VIP users (login required) and maintenance
                        // for everyone else.
                        case 6: // Guideline for VIP users / maintenance for normal users
                        Intent basicWebView_2 = new Intent(getActivity(),
                                BasicWebViewActivity.class);
                        if ((isVIP && pid.length() > 0)) {
                            if (isUserLoggedIn) {

                                basicWebView_2.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_guide));
                                basicWebView_2.putExtra("EXTRA_WEB_URL", guildeLineUrl);
                            } else {
                                showLoginDialog();
                                // Leaves the switch before startActivity, so the half-filled
                                // intent is never launched.
                                break;
                            }
                        } else {
                            basicWebView_2.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_maintenance));
                            basicWebView_2.putExtra("EXTRA_WEB_URL", maintenanceUrl);
                        }
                        startActivity(basicWebView_2);
                        break;
                    // Reachable only when the VIP row was added and the list has 8 entries.
                    case 7: // Maintenance
                        Intent basicWebView_3 = new Intent(getActivity(),
                                BasicWebViewActivity.class);
                            basicWebView_3.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.cmol_maintenance));
                            basicWebView_3.putExtra("EXTRA_WEB_URL", maintenanceUrl);
                        startActivity(basicWebView_3);
                }
            }
        });

        return view;
    }

    // ---------------------------------------------------
    // Retrieve Spinners info from API
    // ---------------------------------------------------
    private void getSpinnerInfo_get(int step){
        mProgressDialog.show(); // lock screen to prevent user from any operations until initialization completed

        String data = App_Value.getInstance().getData() + "handler.php?fun=";

        RequestQueue queue = getRequestQueue();
        // Declaring SQLite Instances
        CmolSQLiteOpenHelper cmsql = new CmolSQLiteOpenHelper(
                getActivity(), "cmAppointment", null);
        // The database and helper are opened for each step and closed in both callbacks, so step 1
        // opens its own pair.
        SQLiteDatabase sqldb = cmsql.getReadableDatabase();
        String parameter ="";

        switch (step) {
            case 0: // Get Clinic
                // Step 0 clears every clinic row before the request is sent.
                sqldb.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'clinic';");
                parameter = "enquiry_clinic" +
                        "&clinictype=0";
                break;
            case 1: // Get Clinic Temp
            default:
                parameter = "enquiry_clinic" +
                        "&clinictype=1";
                break;
        }

        CmApiController mCmApiController = new CmApiController(
                data + parameter ,
                queue); // Creating API Controller Instances (URL)
        mCmApiController.performGetCall(new CmApiController.VolleyCallback() {
            @Override
            public void onSuccess( JSONArray response) {

                // Step 0 replaces all clinic rows. Step 1 removes only clinic rows whose
                // code_name_tc is empty, so rows inserted by step 0 with a name survive. Example:
                // if step 0 inserts 3 named clinics, step 1 keeps those 3 and adds its own rows.
                if (step==0) sqldb.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'clinic';");
                else sqldb.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'clinic' and code_name_tc = '';");

                for (int i=0; i<response.length();i++){
                    try {
                        JSONObject obj = response.getJSONObject(i);
                        // Values are bound as parameters rather than spliced into the SQL.
                        sqldb.execSQL("INSERT INTO cmolAppointmentConfig  (`code_type`,`code_id`,`code_name_tc`,`code_name_sc`,`code_name_en`)" +
                                "VALUES(?,?,?,?,?);",
                                new Object[]{ obj.getString("code_type"), obj.getString("code_id"), obj.getString("code_name_tc"),
                                obj.getString("code_name_sc"), obj.getString("code_name_en") });
                    } catch (JSONException e) {
                        // A response element that lacks one of the five fields is logged and
                        // skipped, and the loop goes on with the next element.
                        Log.e("JSON",e.toString());
                    }
                }

                sqldb.close();
                cmsql.close();

                if (step == 0) getSpinnerInfo_get(1); // Sequential OK -> Get Spinner Template
                else mProgressDialog.cancel();

            }

            @Override
            public void onError(VolleyError error) {
                sqldb.close();
                cmsql.close();
                // Network, no-connection and timeout errors show the no-network toast. Server
                // errors show the maintenance toast. Any other error only closes the dialog. Step
                // 1 is never requested after a failed step 0.
                if( error instanceof NetworkError ||  error instanceof NoConnectionError || error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("TimeoutError",error.toString());
                }else if(error instanceof ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("ServerError",error.toString());
                } else {
                    mProgressDialog.cancel();
                }
            }
        });
    }

    /**
     * Returns true when at least one patient row has Login_Status "1" and a non-empty Patient_ID.
     */
    private Boolean checkIfUserLoggedIn(){
        CmolSQLiteOpenHelper mCmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(getActivity(), "cmAppointment", null);
        SQLiteDatabase db = mCmolSQLiteOpenHelper.getReadableDatabase();
        // The status value is bound as a parameter rather than written into the query string.
        Cursor cursor = db.rawQuery(" SELECT * FROM `cmolAppointmentPatient` where `Login_Status` = ? AND Patient_ID != '' ", new String[]{"1"});
        try
        {
            if(cursor.getCount()>0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        finally {
            cursor.close();
            db.close();
            mCmolSQLiteOpenHelper.close();
        }
    }

    /**
     * A one-button notice telling the user they are not logged in. The button only dismisses it.
     */
    private void showLoginDialog(){
        AlertDialog.Builder  notice = new AlertDialog.Builder(getActivity());
        notice.setNeutralButton(R.string.cm_confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        notice.setMessage(R.string.cmol_not_logged_in_warning);
        AlertDialog dialog = notice.create();
        dialog.show();
    }

    /**
     * Starts from the ANDROID_ID setting. Only below API 29 and with READ_PHONE_STATE granted is
     * it replaced by the telephony id: getImei on API 26 and up, getDeviceId below.
     */
    String GetIMEI()
    {
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(Build.VERSION.SDK_INT < 29) {
            TelephonyManager TelephonyMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE); // Get telephony manager
            // When the permission is missing, the request is only started here, and this call
            // still returns ANDROID_ID. A later call may return the telephony id once the user
            // grants it.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) { // Checking permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 1); // Granting permission
            } else {
                if (Build.VERSION.SDK_INT >= 26) {
                    android_id = TelephonyMgr.getImei(); // Return IMEI
                } else {
                    android_id = TelephonyMgr.getDeviceId(); // Return IMEI
                }
            }
        }

        return android_id;
    }

    /**
     * Fills the header with today's date and weekday, starts the first today-appointment request,
     * and wires the header tap.
     */
    private void initTodayAppointment(View view) {
        todayAppointment = (RelativeLayout) view.findViewById(R.id.fragmentsToday);
        today_appointment_number = (TextView) view.findViewById(R.id.today_appointment_number);
        today_appointment_date = (TextView) view.findViewById(R.id.today_appointment_date);

        // Get current date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.TRADITIONAL_CHINESE);
        // The "EEE" form in the Traditional Chinese locale can come out as either a short Chinese
        // or an English abbreviation, so convertWeekday accepts both and the result is appended in
        // parentheses.
        String getDayOfWeek = " (" + convertWeekday(simpleDateFormat.format(new Date()))+")";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String todayDate = dateFormat.format(new Date());

        today_appointment_date.setText(todayDate+getDayOfWeek);

        // Shown here and cancelled by either callback of getTodayAppointment.
        mProgressDialog.show(); // 功能操作中，禁用操作
        RequestQueue queue = getRequestQueue();
        getTodayAppointment(pid, queue);
        todayAppointment.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap first re-requests the badge count, then either warns or opens the list
            // page. Both read isUserLoggedIn as it was last refreshed.
            RequestQueue queue = getRequestQueue();
            getTodayAppointment(pid, queue);
            String deviceIMEI = GetIMEI();
            AlertDialog.Builder dailog = new AlertDialog.Builder(getActivity());
            if(!isUserLoggedIn) {
                dailog.setMessage(R.string.cmol_not_logged_in_warning);
                dailog.setNegativeButton(R.string.cm_confirm, null);
                dailog.setTitle(R.string.today_appointment);
                AlertDialog alert = dailog.create();
                alert.show();
            }else{
                    // The web page URL uses the device id from GetIMEI, not the imei argument from
                    // onCreate.
                    String url = App_Value.getInstance().getData()
                            + "appointment_list.php?pid="
                            + pid
                            + "&token="
                            + token
                            + "&imei="
                            + deviceIMEI;
                    Intent mFragmentSwitcherIntent = new Intent(
                            getActivity(), BasicWebViewActivity.class);
                    mFragmentSwitcherIntent.putExtra(
                            "EXTRA_SCREEN_TITLE", "今天的預約記錄");
                    mFragmentSwitcherIntent.putExtra(
                            "EXTRA_WEB_URL", url);
                    startActivity(mFragmentSwitcherIntent);
                    // Logs the URL only up to pid, leaving out the token and device id.
                    Log.v("CMAPI:", App_Value.getInstance().getData() + "appointment_list.php?pid=" + pid);
            }
        }
    });
  }

    /**
     * Created lazily on the application context so the queue is not tied to the activity. It is
     * shared by every request in this fragment until onDestroy clears it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        return requestQueue;
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable by the user, so it stays until a request callback cancels it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    /**
     * Clears TodayAppointmentList, requests the logged-in user's appointment records, and counts
     * the records whose status is 0. That count is shown on the badge, and the badge is hidden
     * when it is zero.
     */
    private void getTodayAppointment(String pid, RequestQueue queue) {
        CmApiController mCmApiController;
        String deviceIMEI;
        String url_str = "";
        TodayAppointmentList.clear();

        deviceIMEI = GetIMEI();

        url_str = App_Value.getInstance().getData()
                + "handler.php?fun=appointment_record_for_logined_users&pid="
                + pid
                + "&token="
                + token
                + "&dev_imei="
                + deviceIMEI;

        // Logs only the part of the URL up to pid.
        Log.v("CMAPI:", App_Value.getInstance().getData()
                + "handler.php?fun=appointment_record_for_logined_users&pid="
                + pid);

        mCmApiController = new CmApiController(url_str, queue);
        mCmApiController.performGetCall(new CmApiController.VolleyCallback() {

            @Override
            public void onSuccess(JSONArray response) {
                Integer today = 0;
                try {
                    Map<String, String> item = new HashMap<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = null;
                        obj = response.getJSONObject(i);

                        item.put("AID", obj.getString("AID"));
                        item.put("ADate_Str", obj.getString("ADate_Str"));
                        item.put("SpecName", obj.getString("SpecName"));// Clinic
                        item.put("User_Name", obj.getString("User_Name"));// Patient Name
                        item.put("Clinic_Name", obj.getString("Clinic_Name")); // Clinic

                        // Only status 0 records are counted. Example: three records with status 0,
                        // 1 and 0 give a count of 2, so the badge becomes visible and shows "2".
                        if (obj.getInt("status") == 0) {
                            TodayAppointmentList.add(item);
                        }
                    }

                    today = TodayAppointmentList.size();

                    if(today != 0){
                        today_appointment_number.setVisibility(View.VISIBLE);
                    } else{
                        today_appointment_number.setVisibility(View.GONE);
                    }
                    // The text is set even when the badge is hidden, so it reads "0" if it is
                    // later made visible.
                    today_appointment_number.setText(Integer.toString(today));
                    mProgressDialog.cancel();

                } catch (JSONException e) {
                    // A missing field in any record stops the loop. The badge then keeps its
                    // previous state, and only the dialog is closed.
                    Log.e("JSON",e.toString());
                    mProgressDialog.cancel();
                }

            }
            @Override
            public void onError(VolleyError error) {
                // Same error handling as getSpinnerInfo_get: the toast depends on the error type,
                // and the dialog is closed in every branch.
                if( error instanceof NetworkError ||  error instanceof NoConnectionError || error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("TimeoutError",error.toString());
                }else if(error instanceof ServerError) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                    mProgressDialog.cancel();
                    Log.e("ServerError",error.toString());
                } else {
                    mProgressDialog.cancel();
                }
            }

        });
    }

    /**
     * Maps the English abbreviation or the short Chinese form of a weekday to the full Chinese
     * weekday name. Any other input returns the empty string, which leaves empty parentheses in
     * the header.
     */
    private String convertWeekday(String weekday) {
        String converted = "";

        switch (weekday){
            case "Sun":
            case "週日":
                converted = "星期日";
                break;
            case "Mon":
            case "週一":
                converted = "星期一";
                break;
            case "Tue":
            case "週二":
                converted = "星期二";
                break;
            case "Wed":
            case "週三":
                converted = "星期三";
                break;
            case "Thu":
            case "週四":
                converted = "星期四";
                break;
            case "Fri":
            case "週五":
                converted = "星期五";
                break;
            case "Sat":
            case "週六":
                converted = "星期六";
                break;
        }
        return converted;
    }

    /**
     * Counts how often each string occurs. Example: ["A", "B", "A"] gives {A=2, B=1}, and an empty
     * list gives an empty map.
     */
    private Map<String, Integer> getAppointmentNumber(ArrayList<String> arrayList){
        Map<String, Integer> map = new HashMap<>();

        for (int i=0; i < arrayList.size(); i++ ){
            if (map.containsKey(arrayList.get(i))){
                map.put(arrayList.get(i),map.get(arrayList.get(i))+1);
            } else {
                map.put(arrayList.get(i),1);
            }
        }

        return map;
    }

    /**
     * Reads "token" from the private "cmolConfig" preferences and returns an empty string when it
     * is absent.
     */
    private String getToken(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("cmolConfig", 0);
        return sharedPreferences.getString("token","");
    }
}
