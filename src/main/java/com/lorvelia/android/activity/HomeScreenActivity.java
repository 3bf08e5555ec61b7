/*
 * Builds and runs the app's home screen. It sets the language, queues server pulls for the news
 * articles and the article header and footer, and reads the init XML on the calling thread. It
 * then starts cursor loaders whose results fill the banner pager, the horizontal news list and the
 * service grid. onLoadFinished dispatches each result by loader id. The main menu loader starts
 * only after both the Facebook and hotline loaders report, and the custom menu loader starts only
 * after the main menu, so their two cursors can be merged. Taps on the service grid are routed by
 * package name and URL marker to in-app web views, the appointment system login flow (backed by
 * the local cmAppointment database), an installed app or the browser. The user greeting is rebuilt
 * from UserWebConnect in onCreate and again in every onResume.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.MovableFloatingActionButton;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.activity.User.UserWebConnect;
import com.lorvelia.android.adapter.ArticleListAdapter;
import com.lorvelia.android.adapter.BannerPagerAdapter;
import com.lorvelia.android.adapter.DataAdapter;
import com.lorvelia.android.adapter.HomeScreenMenuAdapter;
import com.lorvelia.android.adapter.MoreAppsAdapter;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.ui.CustomFontTextView;
import com.lorvelia.android.util.AppConfig;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.CustomViewPager;
import com.lorvelia.android.util.DateHelper;
import com.lorvelia.android.util.NetworkHelper;
import com.lorvelia.android.util.ScreenHelper;
import com.lorvelia.android.util.SnapshotHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The activity is its own LoaderCallbacks for every loader id below and its own click handler for
 * the banner play and stop buttons and the help overlay. showLoadingDialog, getClassName,
 * openFacebook, onClick and the data-pull callbacks are inherited from BaseActivity and extended
 * here.
 */
public class HomeScreenActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {



    /**
     * Loader ids are matched both in onCreateLoader and in onLoadFinished, so a new id needs a
     * case in each. LOADER_SUB_APP_LIST and LOADER_SUB_APP_LIST2 query the same sub-app table. The
     * first only decides whether the refresh button is visible; the second feeds the service grid.
     */
    private static final int LOADER_BANNER = 0;
    private static final int LOADER_MAIN_MENU = 1;
    private static final int LOADER_FACEBOOK = 2;
    private static final int LOADER_HOTLINE = 3;
    private static final int LOADER_CUSTOM_MAIN_MENU = 4;
    private static final int LOADER_SCORE_POINT = 5; // Global score point expiry date
    private static final int LOADER_SUB_APP_LIST = 6;
    private static final int LOADER_ARTICLE_LIST = 7;
    private static final int LOADER_SUB_APP_LIST2 = 8;
    /**
     * Used only for the notification permission request. setIMEI asks for READ_PHONE_STATE with
     * request code 1 instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static boolean isRefreshing = false;
    private Button btnuserinfo;
    /**
     * Filled by XMLDataDownLoad from the request_link value of each param element of the init XML.
     * When there are several elements, the last one wins. Other screens read it through
     * getXMLURL().
     */
    private static String XMLURL;
    /**
     * Tag given to the UPDATE_DATA pull task queued by Reloading, instead of this activity's class
     * name.
     */
    private static final String REQUEST_UPDATE_DATA = "HomeScreenActivity.REQUEST_UPDATE_DATA";
    private ListView mListView;
    private View mDimLayout;
    private View mDrawerLayout;
    private View mRootLayout;
    private CustomFontTextView mCustomtextView;
    private CustomFontTextView mhelpcontent;
    private Handler mHandler = new Handler();
    private final int FLUSH = 1;
    private boolean flag = false;
    final long totalScrollTime = Long.MAX_VALUE;
    final int scrollPeriod = 20;
    final int heightToScroll = 20;
    private int scrollDistance;
    private int scrollTime;
    private Scroller scroller;
    private Handler Scrollhandler;
    private Context mContext;
    private boolean mHelpShowing;
    private boolean mAllowQuitApp;
    RecyclerView recyclerView;
    DataAdapter dataAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView mGridView;
    private MoreAppsAdapter mAdapter;
    protected ProgressDialog mProgressDialog;
    /**
     * Set by XMLDataDownLoad: true only when the last param element's guide_app_function is "1".
     * It stays false when there is no network or the XML does not parse. setupAppsBtn shows the
     * refresh button only while it is true.
     */
    private boolean functionBtnOepn;
    private WebView webView;
    /**
     * Page opened by openFacebook. It is replaced by the first FacebookURLRecord row when the
     * Facebook loader delivers data and the menu adapter exists.
     */
    private String facebookURL = "https://zh-hk.facebook.com/example-org/";

    /**
     * Each flag is reset when its loader is created and set once that loader delivers.
     * getMainMenuDataIfNecessary starts the main menu loader only when both are true.
     */
    private boolean mFacebookDataLoaded;
    private boolean mHotlineDataLoaded;
    private HomeScreenMenuAdapter mHomeScreenMenuAdapter;
    /**
     * Holds the main menu cursor until the custom menu cursor arrives, so the two can be wrapped
     * in mMergeCursor. mMergeCursor is closed in onDestroy and in onLoaderReset of the main menu
     * loader.
     */
    private Cursor mMainMenuCursor;
    private MergeCursor mMergeCursor;
    private int mLanguageIndex;
    /**
     * Reset in onCreate to a language-specific donation page before any tab can be tapped.
     */
    String donationURL = "https://www.charity.example/fund-raising/fr-news/useful-info/fr-press-release/making-donations/";

    /**
     * funcName is set to the tapped package name just before FunctionIndexActivity is opened for
     * cms_queue, and is readable statically through getFunctionName().
     */
    public static String funcName, functitle;
    /**
     * myIMEI mirrors the "IMEI" entry in the cmolConfig preferences and becomes "" when that entry
     * is missing.
     */
    String myIMEI = "", isIMEI = "1";
    private String token;
    private Boolean continueToLogin = true;

    // View Pager
    private CustomViewPager mBannerViewPager;
    private CirclePageIndicator mBannerIndicator;
    private BannerPagerAdapter mBannerPagerAdapter;

    // News Article list
    private ArticleListAdapter mArticleListAdapter;

    /**
     * Set when the snapshot runnable fires while help is showing. onBackPressed then reposts the
     * runnable after removing the help fragment.
     */
    private boolean mPendingSnapshot;
    /**
     * The home snapshot is taken this many milliseconds after initView, so banners and lists have
     * had time to draw.
     */
    private static final int SNAPSHOT_DELAY_MS = 3400;
    /**
     * Tag names read from the init XML. KEY_param is the repeated element; the other keys are
     * child values read from each element by XMLParser.getValue.
     */
    static final String KEY_request_link = "request_link";
    static final String KEY_sysbtn = "sysbtn";
    static final String KEY_guide_app_function = "guide_app_function";
    static final String KEY_fun_type = "fun_type";
    public static final String KEY_param = "param";

    /**
     * Set in onCreate to the current calendar year as text, for example "2030" style four digits.
     */
    static String COPYRIGHT_year = "";
    /**
     * Cached result of UserWebConnect.sync_patient_and_login from onCreate. checkSingleLogin
     * reuses it and only syncs again when it is still null.
     */
    private JSONObject loggedInUser;
    int openDisclaim;


    /**
     * Builds the service grid. It sets the MoreAppsAdapter static flags, attaches a new adapter
     * and tap listener, then restarts LOADER_SUB_APP_LIST2, whose cursor reaches the adapter
     * through updateAppsGridView. It runs from onCreate, and again from onResume whenever
     * MoreAppsAdapter.getFuncopen() is false.
     */
    private void initView_moreapp() {
        MoreAppsAdapter.getFuncopen();
        // The more-services button calls isFunction(false) before opening MoreAppsActivity. This
        // call sets it back to true each time the grid is rebuilt here.
        MoreAppsAdapter.isFunction(true);
        mGridView = (GridView) findViewById(R.id.more_apps_gridview);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        mAdapter = new MoreAppsAdapter(this);
        mAdapter.setAdapterUpdateListener(mAdapterUpdateListener);
        mGridView.setAdapter(mAdapter);
        // restartLoader discards any previous LOADER_SUB_APP_LIST2 query, so every rebuild of the
        // grid reads the table again instead of reusing an old cursor.
        getSupportLoaderManager().restartLoader(LOADER_SUB_APP_LIST2, null, this);
    }

    /**
     * The adapter receives the live loader cursor. The loader owns that cursor, so the activity
     * does not close it.
     */
    private void updateAppsGridView(Cursor cursor) {
        mAdapter.setDataCursor(cursor);
    }

    public static String getFunctionName() {
        return funcName;
    }

    public static String getFunctionTitle() {
        return functitle;
    }

    /**
     * Returns true when at least one cmolAppointmentPatient row has a non-empty VIP value. The
     * finally block closes the cursor, helper and database even on the early return inside try.
     */
    private boolean getCmAppointmentVIPStatus() {
        CmolSQLiteOpenHelper helper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = helper.getReadableDatabase();
        final String SQL = " SELECT `Patient_ID` FROM `cmolAppointmentPatient` where length(`VIP`) > 0 ";
        Cursor cursor = db.rawQuery(SQL, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
            helper.close();
            db.close();
        }
        return false;
    }

    /**
     * Returns the Patient_ID of the first row with Login_Status '1', or "" when no patient is
     * logged in. AccessSystem and the appointment tap treat a length of 0 as not logged in to the
     * appointment system.
     */
    private String getPatientID() {
        CmolSQLiteOpenHelper helper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = helper.getReadableDatabase();
        final String SQL = " SELECT `Patient_ID` FROM `cmolAppointmentPatient` where `Login_Status` = '1' ";
        Cursor cursor = db.rawQuery(SQL, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("Patient_ID"));
            }
        } finally {
            cursor.close();
            helper.close();
            db.close();
        }
        return "";
    }

    /**
     * Same lookup as getPatientID but returns sys_user_id2. The wm_booking tap embeds this value
     * in its encrypted key.
     */
    private String getWmPatientID() {
        CmolSQLiteOpenHelper helper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = helper.getReadableDatabase();
        final String SQL = " SELECT `sys_user_id2` FROM `cmolAppointmentPatient` where `Login_Status` = '1' ";
        Cursor cursor = db.rawQuery(SQL, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("sys_user_id2"));
            }
        } finally {
            cursor.close();
            helper.close();
            db.close();
        }
        return "";
    }

    /**
     * The identifier defaults to the ANDROID_ID secure setting. On API levels below 29 with
     * READ_PHONE_STATE granted, it becomes getImei() (API 26 and up) or getDeviceId(). Without the
     * permission, the permission is requested and ANDROID_ID is stored for now. Nothing re-runs
     * this method after a grant, so a device identifier is only stored on the next onCreate.
     */
    private void setIMEI() {
        String IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < 29 /* Build.VERSION_CODES.Q */) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeScreenActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    IMEI = tm.getImei();
                } else {
                    IMEI = tm.getDeviceId();
                }
            }
        }

        // apply() writes asynchronously, but the in-memory preferences update at once, so the
        // getIMEI call right after it in onCreate already sees the new value.
        SharedPreferences.Editor editor = getSharedPreferences("cmolConfig", MODE_PRIVATE).edit();
        editor.putString("IMEI", IMEI);
        editor.apply();
    }

    /**
     * Returns null until setIMEI has stored a value. Callers in onCreate and the grid tap handle
     * that null themselves.
     */
    private String getIMEI() {
        SharedPreferences sharedPreferences = getSharedPreferences("cmolConfig", MODE_PRIVATE);
        return sharedPreferences.getString("IMEI", null);
    }

    /**
     * Clears the login flag only for the given Patient_ID. After this, getPatientID returns ""
     * unless another row still has Login_Status '1'.
     */
    private void logout(String pid) {
        // Update cmolAppointmentPatient, set login_status = 0
        CmolSQLiteOpenHelper helper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("UPDATE cmolAppointmentPatient set Login_Status = 0 where `Patient_ID` = ?", new Object[]{pid});
    }

    /**
     * The loading dialog is hidden first, because this dialog replaces it. Yes opens the
     * membership page in memberWebViewActivity. No logs out the current patient and opens the
     * service menu with loginFlag false.
     */
    private void showConfrimLoginDialog() {

        this.showLoadingDialog(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
        builder.setMessage(R.string.cmol_login_in_other_device);
        builder.setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
                // jump to membership web page
                Intent intent = new Intent(HomeScreenActivity.this, memberWebViewActivity.class);
                intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.Membership));
                intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cm_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout(getPatientID());
                Intent intent = new Intent(HomeScreenActivity.this, CmolServiceMenuActivity.class);
                intent.putExtra("loginFlag", false);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Linear scan of every installed application, stopping at the first package name that matches
     * exactly. A null or unknown name returns false, which the grid tap treats as not installed.
     */
    public boolean isPackageExisted(String packageName) {
        boolean isRun = false;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                isRun = true;

                break;
            }
        }

        return isRun;

    }

    /**
     * Joins every Patient_ID in the table with commas: rows "A", "B" and "C" give "A,B,C". An
     * empty table puts a single "" in the list, and the check after the finally block turns that
     * into an empty result.
     */
    private String getAllPidInDatabase() {
        String sPID = "";
        ArrayList<String> pidArr = new ArrayList<String>();

        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = cmolSQLiteOpenHelper.getReadableDatabase();
        String strSQL = "SELECT id AS _id,Patient_ID FROM `cmolAppointmentPatient`";
        Cursor cursor = db.rawQuery(strSQL, null);
        try {
            if (cursor.moveToFirst()) {
                pidArr.add(cursor.getString(cursor.getColumnIndex("Patient_ID")));
                while (cursor.moveToNext()) {
                    pidArr.add(cursor.getString(cursor.getColumnIndex("Patient_ID")));
                }
            } else {
                pidArr.add("");
            }
        } finally {
            cursor.close();
            cmolSQLiteOpenHelper.close();
            db.close();
        }
        StringBuilder strBuilder = new StringBuilder();
        if (pidArr.get(0).equals("")) {
            return "";
        } else {
            for (int i = 0; i < pidArr.size(); i++) {
                strBuilder.append(pidArr.get(i));
                strBuilder.append(",");
            }
            // Every ID was followed by a comma, so the final character is removed: "A,B," becomes
            // "A,B".
            sPID = strBuilder.toString().substring(0, strBuilder.toString().length() - 1);
            return sPID;
        }
    }

    /**
     * Stored under "loginPid" in the same cmolConfig preferences file that holds the IMEI.
     */
    private void setLoginedPid(String pid) {
        SharedPreferences.Editor editor = getSharedPreferences("cmolConfig", MODE_PRIVATE).edit();
        editor.putString("loginPid", pid);
        editor.apply();
    }


    /**
     * On API levels below 29 without READ_PHONE_STATE, it shows a notice and stops. Otherwise,
     * with no patient logged in, it opens the service menu with loginFlag false and the given
     * appType, then finishes this activity. When a patient is logged in, it hands off to
     * checkSingleLogin. The VIP enquiry response calls this with appType 1.
     */
    void AccessSystem(int appType) {

        if (Build.VERSION.SDK_INT < 29 /* Build.VERSION_CODES.Q */ && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
            builder.setMessage(getString(R.string.nopermission));
            final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            builder.setNeutralButton(getString(R.string.dialog_ok), neutralListener);
            builder.show();
        } else {

            if (getPatientID().length() <= 0 /* Not Login cmAppointment system yet */) {
                Intent intent = new Intent(HomeScreenActivity.this, CmolServiceMenuActivity.class);
                intent.putExtra("loginFlag", false);
                intent.putExtra("appType", appType);
                startActivity(intent);
                this.showLoadingDialog(false);
                finish();
            } else {
                checkSingleLogin();
            }
        }

    }

    /**
     * Opens the service menu already logged in. It uses the cached loggedInUser, or syncs once if
     * none is cached, records the current Patient_ID as loginPid, and passes the IMEI, Patient_ID,
     * VIP value and a combined id as extras.
     */
    private void checkSingleLogin() {

        if (loggedInUser == null) {
            loggedInUser = UserWebConnect.sync_patient_and_login(this);
        }

        JSONObject obJson = loggedInUser;
        setLoginedPid(getPatientID());

        Intent intent = new Intent(this, CmolServiceMenuActivity.class);
        intent.putExtra("loginFlag", true);

        String sys_vip = obJson.optString("VIP", "");
        intent.putExtra("imei", getIMEI());
        intent.putExtra("token", TwghApp.encryptAES(getIMEI()));

        // isVIP is true for any non-empty VIP string from the login response, and false when the
        // key is missing.
        intent.putExtra("isVIP", sys_vip.isEmpty() ? false : true);
        intent.putExtra("pid", getPatientID());
        intent.putExtra("VIP", sys_vip);
        // Prefers sys_user_id1, falls back to sys_user_id2, then to "". For example, a response
        // holding only sys_user_id2 "X" yields "X".
        intent.putExtra("combinedPid", obJson.optString("sys_user_id1", obJson.optString("sys_user_id2", "")));

        intent.putExtra("token", "1");
        startActivity(intent);
        this.showLoadingDialog(false);
    }


    /**
     * Order matters here. The language is applied and the progress dialog built before
     * super.onCreate. The overlay feature is requested before setContentView, because
     * requestFeature throws once content has been added. Every view lookup comes after
     * setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nested choice: Hong Kong selects TC, English selects EN, anything else selects SC.
        AppLanguage.setLanguage(this, (AppLanguage.isHk() ? LanguageIndex.TC :
                AppLanguage.isEn() ? LanguageIndex.EN : LanguageIndex.SC));

        initDialog();

        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        AppLog.e("home screen on create");

        setContentView(R.layout.activity_home_screen);

        TextView more_twgh_func = (TextView) findViewById(R.id.lblTitleOnlineService);
        String more_twgh_func_text = getResources().getString(R.string.more_apps_more_twgh_func);
        more_twgh_func.setText(more_twgh_func_text);

        TextView latest_news = (TextView) findViewById(R.id.lblTitleNews);
        String latest_news_text = getResources().getString(R.string.latest_news);
        latest_news.setText(latest_news_text);

//Open more service page
        Button btnmoreapp = (Button) findViewById(R.id.btnmoreapp);
        // Opens MoreAppsActivity without a transition animation. isFunction(false) is set first so
        // the adapter there starts in that mode.
        String more_service_text = getResources().getString(R.string.more_services);
        btnmoreapp.setText(more_service_text);
        btnmoreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreAppsAdapter.isFunction(false);
                Intent intent = new Intent(HomeScreenActivity.this, MoreAppsActivity.class);
                HomeScreenActivity.this.startActivity(intent);
                HomeScreenActivity.this.overridePendingTransition(0, 0);
            }
        });


        // Picks the donation page for the current language: Hong Kong, English, or any other
        // language, which uses the simplified-Chinese page.
        if(AppLanguage.isHk()){
            donationURL = "https://www.charity.example/fund-raising/fr-news/useful-info/fr-press-release/making-donations/";
        }else if(AppLanguage.isEn()){
            donationURL = "https://www.charity.example/en/fund-raising/making-donations/";
        }else{
            donationURL = "https://sc.charity.example/gate/gb/www.charity.example/fund-raising/fr-news/useful-info/fr-press-release/making-donations/";
        }


        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // A horizontal LinearLayoutManager lays the news cards out as a single sideways-scrolling
        // row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

        // getnews queues the server pull for article list SM000017 and starts the local
        // LOADER_ARTICLE_LIST query. The cards therefore show whatever the local table holds when
        // that query finishes.
        getnews();
        // The articles that the news cards and banners open show this header and footer.
        getArticleHeaderFooter();
        // initView clears the cache directory, reads the init XML and starts the banner, sub-app
        // and score loaders. It must run before the view lookups further down that depend on its
        // fields.
        initView();


        CmolSQLiteOpenHelper cmolSQLiteOpenHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = cmolSQLiteOpenHelper.getWritableDatabase();
        App_Value alobel_var = App_Value.getInstance();


        // Stores the device identifier, then reads it back. A missing value becomes "" so later
        // string use needs no null check.
        setIMEI();
        myIMEI = getIMEI();
        if (myIMEI == null) {
            myIMEI = "";
        }

        String display__name = "";
        // With at least one stored user, the login is synced. Status "Y" supplies the display
        // name. The errors DEVICE_IMEI_NOT_MATCH and NO_PATIENT_RECORD log the user out and show
        // the server message in the current language (msg_tc, msg_en or msg_sc), but only when
        // that message is non-empty.
        JSONArray users = UserWebConnect.get_user_list(this);
        if(users.length() > 0) {
            loggedInUser = UserWebConnect.sync_patient_and_login(this);
            String status = loggedInUser.optString("status");
            if ("Y".equals(status)) {
                display__name = loggedInUser.optString("display_name", "");
            } else {
                String error = loggedInUser.optString("value");
                if (error.equals("DEVICE_IMEI_NOT_MATCH") || error.equals("NO_PATIENT_RECORD")) {
                    UserWebConnect.logout(this);
                    String errMsg = loggedInUser.optString(AppLanguage.isHk() ? "msg_tc" :
                            AppLanguage.isEn() ? "msg_en" : "msg_sc", "");
                    if (!errMsg.isEmpty()) {
                        new AlertDialog.Builder(this)
                                .setMessage(errMsg)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            }
        }

        // The "autoopen" extra sends the user straight to the membership page, and that flag is
        // passed on to it.
        boolean autoOpen = getIntent().getBooleanExtra("autoopen", false);
        if (autoOpen == true) {
            Intent intent = new Intent(this, memberWebViewActivity.class);
            intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.Membership));
            intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership());
            intent.putExtra("autoopen", autoOpen);
            this.showLoadingDialog(false);
            startActivity(intent);
        }








        // This listener captures the onCreate user list. onResume always follows onCreate and
        // installs a replacement listener through updateUserWelcomeMessage, so changes to tap
        // behaviour belong there.
        btnuserinfo = findViewById(R.id.btnuserinfo);
        btnuserinfo.setOnClickListener((view) -> {
            Intent intent = new Intent(this, memberWebViewActivity.class);
            intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.Membership));

            if(users.length() > 0) {
                intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership_profile_page());

            }else {
                intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership());
            }
            this.showLoadingDialog(false);
            startActivity(intent);
        });
        TextView lblUserHelloTitle = (TextView) findViewById(R.id.lblWelcome);
        TextView lblUserInfo = (TextView) findViewById(R.id.lblLogonUser);
        Button btnLblUserLoginBtn =  findViewById(R.id.btnuserinfo);
        btnLblUserLoginBtn.setText(getString(R.string.user_login_reg));
        lblUserHelloTitle.setText("");
        lblUserInfo.setText(getString(R.string.user_no_user));
        // Tapping the name label behaves exactly like tapping the user button, by calling
        // performClick on it.
        lblUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btnuserinfo = (Button) findViewById(R.id.btnuserinfo);
                btnuserinfo.performClick();
            }
        });
        // With stored users the button switches to manage. The label shows the upper-cased display
        // name, which is "" when the sync status was not "Y".
        if(users.length() > 0) {

            btnLblUserLoginBtn.setText(getString(R.string.user_manage));
            lblUserHelloTitle.setText(getString(R.string.user_welcome));
            lblUserInfo.setText(display__name.toUpperCase());
        }


        // The grid is built only after the welcome section. onResume may rebuild it again when
        // MoreAppsAdapter.getFuncopen() is false.
        initView_moreapp();

        MovableFloatingActionButton btnchatbot = (MovableFloatingActionButton) findViewById(R.id.btnChatbot);
        btnchatbot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), BasicWebViewActivity.class);
                intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.chatbot_name));
                intent.putExtra("EXTRA_WEB_URL",  App_Value.getInstance().getURL_Chatbot());
                startActivity(intent);
            }
        });
        // The chatbot button gets a working listener but is hidden straight away.
        btnchatbot.setVisibility(View.GONE);
        // getData() on the same App_Value instance is later used as the base for notavailable.html
        // and the handler.php VIP enquiry in the grid tap handler.
        alobel_var.setData(TwghApp.URL_Str("url_onlineappointment"));
        alobel_var.set_online_appointment_payment(FunctionActivity.getXMLinitData("cms_online_appointment_payment"));


        COPYRIGHT_year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // All five tabs share tabListener, which chooses its action by view id.
        LinearLayout tabInfo = (LinearLayout) findViewById(R.id.tabInfo);
        tabInfo.setOnClickListener(tabListener);

        LinearLayout tabFB = (LinearLayout) findViewById(R.id.tabFacebook);
        tabFB.setOnClickListener(tabListener);


        LinearLayout tabDonation = (LinearLayout) findViewById(R.id.tabDonation);
        tabDonation.setOnClickListener(tabListener);

        LinearLayout tabLocation = (LinearLayout) findViewById(R.id.tabLocation);
        tabLocation.setOnClickListener(tabListener);

        LinearLayout tabService = (LinearLayout) findViewById(R.id.tabService);
        tabService.setOnClickListener(tabListener);

        // Each background is fetched from its App_Value URL on a background thread. On any failure
        // the bundled drawable is used instead.
        String strBannerTop = App_Value.getInstance().getBannerTopImageUrl();
        String strBannerLow = App_Value.getInstance().getBannerLowImageUrl();
        String strMoreApps = App_Value.getInstance().getMoreAppsBackgroundImageUrl();

        loadBackgroundImage(strBannerTop, R.id.loginback_top, R.drawable.loginback_top);
        loadBackgroundImage(strBannerLow, R.id.loginback_low, R.drawable.loginback_low);
        loadBackgroundImage(strMoreApps, R.id.moreAppsView, R.drawable.moreapps_background);

        // Opens the language-specific guide page only while the is_first_run preference is still
        // true.
        checkAndShowWelcomeWebView();

        // Worked example: banner area bottom at 800 px and news area top at 1500 px give 700 px
        // for the more-apps block. With a 60 px title, the grid gets 640 px.
        final LinearLayout moreAppsView = (LinearLayout) findViewById(R.id.moreAppsView);
        final GridView cmService = (GridView) findViewById(R.id.more_apps_gridview);
        final RelativeLayout viewpartLayout = (RelativeLayout) findViewById(R.id.home_screen_viewpager_layout);
        final RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_news_layout);

        // Fit the more-apps area into the space between the banner and the news list
        moreAppsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first. Setting layout params below triggers another
                // layout pass, and without removal the sizing would run again on every pass.
                moreAppsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewpagerLH = viewpartLayout.getBottom();
                int bottomLH = bottomLayout.getTop();
                int space = bottomLH - viewpagerLH;

                ViewGroup.LayoutParams vglp = moreAppsView.getLayoutParams();
                vglp.height = space;
                moreAppsView.setLayoutParams(vglp);


                ViewGroup.LayoutParams vglp1 = cmService.getLayoutParams();
             int titleH = ((TextView) findViewById(R.id.lblTitleOnlineService)).getHeight();
                vglp1.height = (space -  titleH);
                cmService.setLayoutParams(vglp1);
            }
        });

        // On API levels 23 to 32 the call does nothing, because the method only asks for
        // POST_NOTIFICATIONS from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestNotificationPermission();
        }

    }

    /**
     * The request is made only when the permission is not yet granted. The answer arrives in
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Only forwards to the superclass, so neither the notification request nor the phone-state
     * request triggers further work here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * getPreferences is private to this activity, so is_first_run lives apart from the cmolConfig
     * file. It defaults to true when never written.
     */
    private void checkAndShowWelcomeWebView() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("is_first_run", true);
        if (isFirstRun) {
            openWelcomeWebView();
        }
    }

    /**
     * Chooses the English guide, then overrides it for simplified Chinese and then for Hong Kong,
     * so Hong Kong wins if both checks were true. is_first_run is cleared right after the start,
     * so the guide appears on one launch only.
     */
    protected void openWelcomeWebView() {
        Intent intent = new Intent(this, BasicWebViewActivity.class);

        String strUrl = "https://mobile.intranet.example/mobileapp/guide/guide_en.htm";
        if (AppLanguage.isCn())
            strUrl = "https://mobile.intranet.example/mobileapp/guide/guide_sc.htm";
        if (AppLanguage.isHk())
            strUrl = "https://mobile.intranet.example/mobileapp/guide/guide_tc.htm";

        intent.putExtra("EXTRA_WEB_URL", App_Value.address(strUrl));
        startActivity(intent);

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_first_run", false);
        editor.apply();
    }

    /**
     * Returns the progress dialog created in initDialog, which is null before onCreate has run.
     */
    public Dialog getDialog() {
        return mProgressDialog;
    }

    /**
     * The dialog cannot be dismissed by the user, so code must hide it. Grid taps call
     * showLoadingDialog(false) before starting each activity.
     */
    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }

    //SM000017
    void getnews(){

        // The fifth parameter is the language code: tc for Hong Kong, sc for simplified Chinese,
        // en otherwise. The builder is sized from the API's declared parameter count, and the five
        // values are added in the order that API expects.
        Log.d("getnews", "getnews");

        String REQUEST_NEW_LABEL = "";

        if(AppLanguage.isHk()) {

            REQUEST_NEW_LABEL = "tc";
        } else if(AppLanguage.isCn()) {

            REQUEST_NEW_LABEL = "sc";
        }else{

            REQUEST_NEW_LABEL = "en";
        }



        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ARTICLE_DETAIL_LIST.getParamCount());
        builder.add("articleDetailList")
                .add("SM000017")
                .add("0")
                .add("android")
                .add(REQUEST_NEW_LABEL);

        // The foreign key comes from the EXTRA_SUB_MENU_ID extra and is null when the launching
        // intent lacks it. The task is tagged with this activity's class name.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FOREIGN_KEY_ID", getIntent().getStringExtra("EXTRA_SUB_MENU_ID"));
        ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.ARTICLE_DETAIL_LIST, builder.create(), getClassName(), bundle));

        getSupportLoaderManager().restartLoader(LOADER_ARTICLE_LIST, null, this);

    }

    /**
     * Copies the text as a plain-text clip labelled "Copied Text", replacing the current primary
     * clip.
     */
    private void setClipboard(Context context, String text) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
    }



    /**
     * Queues an UPDATE_DATA pull only when a network is available. It stops the swipe-refresh
     * spinner in either case, without waiting for the pull.
     */
    private void Reloading() {
        if(NetworkHelper.isNetworkAvailable(this)) {
            NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.UPDATE_DATA.getParamCount());
            builder.add("updateData")
                    .add("0")
                    .add("android");
            ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.UPDATE_DATA, builder.create(), REQUEST_UPDATE_DATA, null));
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Lifting StrictMode lets the XML download run on the calling thread, which blocks until the
     * request ends. Without a network, or when the XML does not parse, XMLURL and functionBtnOepn
     * keep their previous values.
     */
    private void XMLDataDownLoad(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url = App_Value.getInstance().getURL_Init();
        XMLParser parser = new XMLParser();
        if (NetworkHelper.isNetworkAvailable(this)) {

            String xml = parser.getXmlFromUrl(url);
            Document doc = parser.getDomElement(xml);
            if (doc == null) {
                return;
            }
            NodeList nl = doc.getElementsByTagName(KEY_param);

            // Each param element overwrites both values, so only the last element's request_link
            // and guide_app_function remain.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);

                XMLURL= parser.getValue(e, KEY_request_link);

                String funaccess1 = parser.getValue(e, KEY_guide_app_function);
                if (funaccess1.equals("1")) {
                    functionBtnOepn= true;
                } else {
                    functionBtnOepn= false;
                }

            }

        }
    }

    /**
     * Clears the cache, reads the init XML, styles the banner indicator and starts the banner,
     * sub-app and score loaders. The snapshot runnable is scheduled last.
     */
    private void initView() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Only top-level cache entries are deleted. File.delete fails on non-empty directories, so
        // their contents stay. This also removes any earlier home snapshot before a new one is
        // written.
        File cacheDir = getCacheDir();
        try {
            File[] fileList = cacheDir.listFiles();
            if(fileList != null)
                for(File file : fileList) {
                    file.delete();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs before LOADER_SUB_APP_LIST starts. setupAppsBtn reads functionBtnOepn only when
        // that loader delivers, which is after this synchronous download.
        XMLDataDownLoad();
        mRootLayout = findViewById(R.id.home_screen_content_root_layout);

        mBannerViewPager = (CustomViewPager) findViewById(R.id.home_screen_banner_viewpager);
        // Up to 10 banner pages on each side of the current one stay built, so swiping and
        // circular play do not rebuild them.
        mBannerViewPager.setOffscreenPageLimit(10);
        mBannerViewPager.getLayoutParams().height = AppPref.getHomeScreenBannerHeight() + 1000;

        mBannerIndicator = (CirclePageIndicator) findViewById(R.id.home_screen_banner_indicator);
        mBannerIndicator.setRadius(getResources().getDimensionPixelOffset(R.dimen.home_screen_circle_radius));
        mBannerIndicator.setSnap(true);
        // Colours are ARGB: filled and outlined dots use 0xFF466066, unselected dots are opaque
        // white.
        mBannerIndicator.setFillColor(0xFF466066);
        mBannerIndicator.setPageColor(0xFFFFFFFF);
        mBannerIndicator.setStrokeColor(0xFF466066);
        // Sizes are given in dp. On a density-3.0 screen, 4 dp gives a 12 px radius and 1 dp a 3
        // px stroke. This radius replaces the dimension-based one set above.
        float dp = getResources().getDisplayMetrics().density;
        mBannerIndicator.setRadius(4 * dp);
        mBannerIndicator.setStrokeWidth(1 * dp);


        getSupportLoaderManager().restartLoader(LOADER_SUB_APP_LIST, null, this);
        getSupportLoaderManager().restartLoader(LOADER_BANNER, null, this);
        getSupportLoaderManager().restartLoader(LOADER_SCORE_POINT, null, this);

        // The runnable saves the snapshot after SNAPSHOT_DELAY_MS. onDestroy removes it so it
        // cannot run once the activity is gone.
        mHandler.postDelayed(mSnapShotRunnable, SNAPSHOT_DELAY_MS);
        if (AppPref.getShowHelpOnStart()) {
        }
    }

    public static boolean getRefreshStatus() {
        return isRefreshing;
    }


    /**
     * After the superclass handling, the current facebookURL opens in the in-app
     * BasicWebViewActivity.
     */
    @Override
    protected void openFacebook() {
        super.openFacebook();
        Intent intent = new Intent(this, BasicWebViewActivity.class);
        intent.putExtra("EXTRA_WEB_URL", facebookURL);
        startActivity(intent);
    }

    /**
     * Opens the notification list with no transition animation.
     */
    @Override
    protected void OnActionBarInnerRightBtnClick() {
        super.OnActionBarInnerRightBtnClick();
        startActivity(new Intent(this, NotificationListActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Queues a one-parameter pull for the article header and footer, tagged with this activity's
     * class name.
     */
    private void getArticleHeaderFooter() {
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ARTICLE_HEADER_FOOTER.getParamCount());
        builder.add("articleHeaderFooter");
        ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.ARTICLE_HEADER_FOOTER, builder.create(), getClassName(), null));
    }

    /**
     * The grid is rebuilt only when MoreAppsAdapter.getFuncopen() reports false. The greeting and
     * user button are refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // getApp list page
        if (!MoreAppsAdapter.getFuncopen()) {
            initView_moreapp();
        }

        updateUserWelcomeMessage();

    }

    /**
     * Syncs the login whenever the activity comes back from stopped. The result is not stored, so
     * loggedInUser keeps its onCreate value.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        UserWebConnect.sync_patient_and_login(this);

    }

    /**
     * Releases what this activity started: adapter tasks, the banner auto-play, the merged menu
     * cursor and the pending snapshot callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeScreenMenuAdapter != null)
            mHomeScreenMenuAdapter.clearTask();
        if (mBannerViewPager != null)
            mBannerViewPager.stopCircular();
        if (mMergeCursor != null)
            mMergeCursor.close();


        mHandler.removeCallbacks(mSnapShotRunnable);
    }

    /**
     * While help is showing, back removes the help fragment and runs any snapshot deferred by the
     * runnable. Otherwise back closes the activity only when mAllowQuitApp is true, and does
     * nothing when it is false.
     */
    @Override
    public void onBackPressed() {
        if (mHelpShowing) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(getSupportFragmentManager().findFragmentById(R.id.home_screen_help_frame));
            transaction.commit();

            if (mPendingSnapshot) {
                mPendingSnapshot = false;
                mHandler.post(mSnapShotRunnable);
            }
        } else if(mAllowQuitApp) {
            super.onBackPressed();
        }
    }

    @Override
    protected void dataPullCompleteSuccess(String apiTagName) {
        super.dataPullCompleteSuccess(apiTagName);

    }

    /**
     * Every case returns a fresh CursorLoader for one table and projection. Today's date is
     * formatted as yyyy-MM-dd, so expiry columns in the same format compare in date order as plain
     * text.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        String strTodayDate = DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd");

        switch (id) {
            case LOADER_BANNER:
                return new CursorLoader(this,
                        TwghContent.ScrollableBannerInfoRecord.CONTENT_URI,
                        BannerQuery.PROJECTION,
                        null,
                        null,
                        TwghContent.ScrollableBannerInfoRecord.Columns._ID.getName());

            // Only default main menu rows (IS_DEFAULT = 1) are loaded. Custom rows come from
            // LOADER_CUSTOM_MAIN_MENU.
            case LOADER_MAIN_MENU:
                return new CursorLoader(this,
                        TwghContent.MainMenuListRecord.CONTENT_URI,
                        MainMenuQuery.PROJECTION,
                        TwghContent.MainMenuListRecord.Columns.IS_DEFAULT.getName() + " = 1",
                        null,
                        TwghContent.ScrollableBannerInfoRecord.Columns._ID.getName());// Sort by ID

            case LOADER_FACEBOOK:
                // The flag drops to false while this loader is pending, which holds back the main
                // menu until it reports again.
                mFacebookDataLoaded = false;
                return new CursorLoader(this,
                        TwghContent.FacebookURLRecord.CONTENT_URI,
                        FacebookQuery.PROJECTION,
                        null,
                        null,
                        null);

            case LOADER_HOTLINE:
                mHotlineDataLoaded = false;
                return new CursorLoader(this,
                        TwghContent.HotlineNumberRecord.CONTENT_URI,
                        HotlineQuery.PROJECTION,
                        null,
                        null,
                        null);

            // Keeps only custom menu rows whose expiry date is today or later.
            case LOADER_CUSTOM_MAIN_MENU:
                return new CursorLoader(this,
                        TwghContent.CustomMainMenuListRecord.CONTENT_URI,
                        CustomMainMenuQuery.PROJECTION,
                        TwghContent.CustomMainMenuListRecord.Columns.EXPIRY_DATE.getName() + " >= ?", new String[] { strTodayDate },
                        TwghContent.ScrollableBannerInfoRecord.Columns._ID.getName());

            // Sorted by expiry ascending, so the first row is the earliest expiry that has not yet
            // passed.
            case LOADER_SCORE_POINT:
                return new CursorLoader(this,
                        TwghContent.GlobalScorePointExpirationRecord.CONTENT_URI,
                        ScorePointQuery.PROJECTION,
                        TwghContent.GlobalScorePointExpirationRecord.Columns.EXPIRY_DATE.getName() + " >= ?", new String[] { strTodayDate },
                        TwghContent.GlobalScorePointExpirationRecord.Columns.EXPIRY_DATE.getName());

            case LOADER_SUB_APP_LIST:
                return new CursorLoader(this,
                        TwghContent.SubAppListRecord.CONTENT_URI,
                        SubAppListQuery.PROJECTION,
                        null,
                        null,
                        TwghContent.ScrollableBannerInfoRecord.Columns._ID.getName());// Sort by ID

            case LOADER_ARTICLE_LIST:
                // Shows only articles that have a title in the current language: TC for Hong Kong,
                // EN for English, SC otherwise.
                String strWhereClause = (AppLanguage.isHk())? TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_TC.getName() + " IS NOT NULL" :
                        (AppLanguage.isEn())? TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_EN.getName() + " IS NOT NULL" :
                        TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_SC.getName() + " IS NOT NULL";


                return new CursorLoader(this,
                        TwghContent.ArticleDetailListRecord.CONTENT_URI,
                        ArticleListActivity.ArticleDetailListQuery.PROJECTION,
                        strWhereClause,
                        null,
                        TwghContent.ArticleDetailListRecord.Columns._ID.getName());// Sort by ID


            case LOADER_SUB_APP_LIST2:
                return new CursorLoader(this,
                        TwghContent.SubAppListRecord.CONTENT_URI,
                        SubAppListQuery.PROJECTION,
                        null,
                        null,
                        TwghContent.SubAppListRecord.Columns._ID.getName());

        }
        // An unknown id yields no loader.
        return null;
    }

    /**
     * Runs on the main thread for each delivered cursor. The loader keeps ownership of each
     * cursor, except the merged menu cursor, which this activity closes.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_BANNER:
                setupBanner(cursor);

                break;

            case LOADER_MAIN_MENU:
                // The main menu cursor is kept and the custom menu loader is started, so the two
                // arrive in that order and can be merged.
                mMainMenuCursor = cursor;

                // Show custom menu
                getSupportLoaderManager().restartLoader(LOADER_CUSTOM_MAIN_MENU, null, this);
                break;

            case LOADER_CUSTOM_MAIN_MENU:
                // Start to merge both cursors
                mMergeCursor = new MergeCursor(new Cursor[]{mMainMenuCursor, cursor});

                // A MergeCursor yields all main menu rows first, then all custom rows.
                setupMainListView(mMergeCursor);
                break;

            case LOADER_FACEBOOK:
                // The URL reaches the adapter and facebookURL only when the adapter exists and the
                // cursor has a row. The flag below is set even when the cursor is empty, so the
                // main menu chain still starts.
                if (mHomeScreenMenuAdapter != null && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mHomeScreenMenuAdapter.setFacebookUrl(cursor.getString(FacebookQuery.PROJECTION_COL_FB_URL));
                    facebookURL = cursor.getString(FacebookQuery.PROJECTION_COL_FB_URL);
                }
                mFacebookDataLoaded = true;
                getMainMenuDataIfNecessary();
                break;

            case LOADER_HOTLINE:
                if (mHomeScreenMenuAdapter != null && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mHomeScreenMenuAdapter.setDonatePhoneNum(cursor.getString(HotlineQuery.PROJECTION_COL_HOTLINE_NUM));
                }
                mHotlineDataLoaded = true;
                getMainMenuDataIfNecessary();
                break;

            case LOADER_SCORE_POINT:
                // The first row is the earliest unexpired date. An empty cursor stores "", and a
                // null cursor leaves the stored date unchanged. Destroying the loader afterwards
                // stops further deliveries.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    AppPref.setScoreExpiryDate(cursor.getString(ScorePointQuery.PROJECTION_COL_EXPIRY_DATE));
                } else if (cursor != null) {
                    AppPref.setScoreExpiryDate("");
                }
                getSupportLoaderManager().destroyLoader(LOADER_SCORE_POINT);
                break;

            case LOADER_SUB_APP_LIST:
                setupAppsBtn(cursor);
                break;

            case LOADER_ARTICLE_LIST:
                // The four lists are built in step, one entry per article row, and passed to a new
                // DataAdapter each time the loader delivers.
                mArticleListAdapter = new ArticleListAdapter(this, "SM000017");

                ArrayList<String> imgUrls = new ArrayList<String>();
                ArrayList<String> titles = new ArrayList<String>();
                ArrayList<String> linkUrls = new ArrayList<String>();
                ArrayList<String> content_ids = new ArrayList<String>();


                if (cursor != null && cursor.getCount() > 0) {
                    // Column positions follow
                    // ArticleListActivity.ArticleDetailListQuery.PROJECTION: 8, 9 and 7 for the
                    // TC, EN and SC titles, 10 for the link, 13 for the content id and 2 for the
                    // image. An exception from any read ends the loop, keeping the rows added
                    // before it.
                    cursor.moveToFirst();
                    // At most 10 news articles are shown
                    for(int i = 0; i < 10 ; i++) {

                        try{
                            titles.add((AppLanguage.isHk()) ? cursor.getString(8) :
                                    (AppLanguage.isEn()) ? cursor.getString(9) :
                                            cursor.getString(7));
                            linkUrls.add(cursor.getString(10));
                            content_ids.add(cursor.getString(13));
                            imgUrls.add(cursor.getString(2));




                        }catch(Exception e) {
                            break;
                        }
                        // Ends early at the last row: a cursor with 4 rows gives 4 cards. With 15
                        // rows, the loop bound stops at 10.
                        if (!cursor.moveToNext()) break;


                    }

                }
                // Argument order is titles, content ids, links, images, which differs from the
                // order in which the lists are filled.
                dataAdapter = new DataAdapter( titles,content_ids, linkUrls,imgUrls);

                recyclerView.setAdapter(dataAdapter);


                break;

            case LOADER_SUB_APP_LIST2:
                updateAppsGridView(cursor);
                break;
        }

    }


    /**
     * Only the main menu loader has cleanup here: its reset closes the merged cursor built from
     * it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_MAIN_MENU:
                if (mMergeCursor != null)
                    mMergeCursor.close();
                break;
        }
    }

    /**
     * Builds one banner page per run of rows with the same banner link. Only consecutive
     * duplicates are skipped: links A, A, B, A give three pages A, B, A. Each image is requested
     * at screen size. The page intent is a web view when IS_URL is 1, the article screen when an
     * article id exists, or null.
     */
    private void setupBanner(Cursor cursor) {
        ArrayList<Pair<String, Intent>> imgIntents = new ArrayList<Pair<String, Intent>>();
        ArrayList<String> titles = new ArrayList<String>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String strPreviousURL = "";
            do {
                if (!strPreviousURL.equals(cursor.getString(BannerQuery.PROJECTION_COL_BANNER_LINK))) {
                    String strURL = TwghApi.getImageUrl(cursor.getString(BannerQuery.PROJECTION_COL_BANNER_LINK));

                    // The image request's listeners do nothing. The request is issued ahead of the
                    // pager so the image is fetched before the page shows it.
                    TwghApi.get().sendImageRequest(strURL, ScreenHelper.getScreenWidth(), ScreenHelper.getScreenHeight(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    });

                    Intent intent;
                    if (cursor.getInt(BannerQuery.PROJECTION_COL_IS_URL) == 1) {
                        // When both URL_EN and URL_SC are null, the base URL column is used for
                        // every language. Otherwise English reads URL_EN, Hong Kong reads URL, and
                        // any other language reads URL_SC.
                        String strWebURL = (cursor.getString(BannerQuery.PROJECTION_COL_URL_EN) != null || cursor.getString(BannerQuery.PROJECTION_COL_URL_SC) != null) ?
                                cursor.getString((AppLanguage.isEn()) ? BannerQuery.PROJECTION_COL_URL_EN :
                                        (AppLanguage.isHk()) ? BannerQuery.PROJECTION_COL_URL :
                                                BannerQuery.PROJECTION_COL_URL_SC) :
                                cursor.getString(BannerQuery.PROJECTION_COL_URL);

                        intent = new Intent(this, BasicWebViewActivity.class);
                        intent.putExtra("EXTRA_SCREEN_TITLE", "");
                        intent.putExtra("EXTRA_WEB_URL", strWebURL);
                    } else {
                        String strArticleId = cursor.getString(BannerQuery.PROJECTION_COL_ARTICLE_ID);

                        if (!TextUtils.isEmpty(strArticleId)) {
                            intent = new Intent(this, ArticleDetailActivity.class);
                            intent.putExtra("EXTRA_ARTICLE_ID", strArticleId);
                        } else {
                            intent = null;
                        }
                    }

                    imgIntents.add(new Pair<String, Intent>(strURL, intent));
                    titles.add(cursor.getString((AppLanguage.isEn()) ?
                            BannerQuery.PROJECTION_COL_TITLE_EN : (AppLanguage.isHk()) ? BannerQuery.PROJECTION_COL_TITLE_TC : BannerQuery.PROJECTION_COL_TITLE_SC));
                    strPreviousURL = cursor.getString(BannerQuery.PROJECTION_COL_BANNER_LINK);
                }
            } while (cursor.moveToNext());
        }

        mBannerPagerAdapter = new BannerPagerAdapter(this, imgIntents, titles);
        // Circular mode is set before the adapter is attached to the pager.
        mBannerPagerAdapter.setCircular(true);

        mBannerViewPager.setAdapter(mBannerPagerAdapter);

        mBannerIndicator.setViewPager(mBannerViewPager);
        if (mBannerPagerAdapter.getCount() > 1)
            mBannerIndicator.setCurrentItem(1);
        mBannerIndicator.setCurrentItem(0);      // Reset back to first page.
        // Auto-play advances pages every 6000 ms. btnPlay restarts it with the same interval.
        mBannerViewPager.startCircular(6000);    // Start gallery play by default
    }

    public static String getXMLURL(){

        return XMLURL;
    }
    /**
     * The refresh button is hidden first and shown when functionBtnOepn is true and any row's link
     * is "appactivity", starts with the 7-character "webapp:" marker, or ends with "#itdapp". The
     * index PROJECTION_COL_ANDROID_ID - 1 is 4 - 1 = 3, the ANDROID_LINK column.
     */
    private void setupAppsBtn(Cursor cursor) {
        findViewById(R.id.action_bar_home_refresh_btn).setVisibility(View.GONE);
        ArrayList<String> appUrls = new ArrayList<String>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                if  ((cursor.getString(SubAppListQuery.PROJECTION_COL_ANDROID_ID - 1).equals("appactivity") || TwghApp.left(cursor.getString(SubAppListQuery.PROJECTION_COL_ANDROID_ID - 1), 7).equals("webapp:") || TwghApp.right(cursor.getString(SubAppListQuery.PROJECTION_COL_ANDROID_ID - 1), 7).equals("#itdapp")) && functionBtnOepn == true ) {
                    findViewById(R.id.action_bar_home_refresh_btn).setVisibility(View.VISIBLE);

                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Passes the merged cursor to the menu adapter, which must already exist when the custom menu
     * loader delivers.
     */
    private void setupMainListView(Cursor cursor) {
        mHomeScreenMenuAdapter.setMainMenuCursor(cursor);
    }

    /**
     * The superclass handles its own views first. btnStop and btnPlay swap visibility with each
     * other so only the valid action is offered. The help touch area acts like the back key.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnStop:
                AppLog.e("btnStop click");
                mBannerViewPager.stopCircular();
                findViewById(R.id.btnStop).setVisibility(View.GONE);
                findViewById(R.id.btnPlay).setVisibility(View.VISIBLE);
                break;
            case R.id.btnPlay:
                AppLog.e("btnPlay click");
                mBannerViewPager.startCircular(6000);
                findViewById(R.id.btnPlay).setVisibility(View.GONE);
                findViewById(R.id.btnStop).setVisibility(View.VISIBLE);
                break;

            case R.id.help_touch_view:
                onBackPressed();
                break;

        }
    }

    private boolean fbAndHotlineDataLoaded() {
        return mFacebookDataLoaded && mHotlineDataLoaded;
    }

    /**
     * Called after both the Facebook and hotline loaders finish. Whichever finishes second starts
     * the main menu loader.
     */
    private void getMainMenuDataIfNecessary() {
        if (fbAndHotlineDataLoaded())
            getSupportLoaderManager().restartLoader(LOADER_MAIN_MENU, null, this);
    }

    /**
     * Reads the current logon user and user list fresh on each call. The button opens the profile
     * page if either is non-empty, otherwise the membership page. Labels are reset to logged-out
     * text and then updated. Example: no logon user but stored users shows the manage text, an
     * empty greeting and the no-user label.
     */
    private void updateUserWelcomeMessage() {
        JSONObject logonUser = UserWebConnect.current_logon_user(this);
        JSONArray users = UserWebConnect.get_user_list(this);
        btnuserinfo = findViewById(R.id.btnuserinfo);
        btnuserinfo.setOnClickListener((view) -> {
            Intent intent = new Intent(this, memberWebViewActivity.class);
            intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.Membership));

            if (logonUser.length() > 0) {
                intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership_profile_page());
            } else if (users.length() > 0) {
                intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership_profile_page());
            } else {
                intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership());
            }
            this.showLoadingDialog(false);
            startActivity(intent);
        });
        TextView lblUserHelloTitle = (TextView) findViewById(R.id.lblWelcome);
        TextView lblUserInfo = (TextView) findViewById(R.id.lblLogonUser);
        Button btnLblUserLoginBtn = findViewById(R.id.btnuserinfo);
        btnLblUserLoginBtn.setText(getString(R.string.user_login_reg));
        lblUserHelloTitle.setText("");
        lblUserInfo.setText(getString(R.string.user_no_user));
        // A missing display_name throws JSONException, which is caught. The button already reads
        // manage and the greeting is already set, but the name label keeps the no-user text.
        if (logonUser.length() > 0 || users.length() > 0) {
            try {
                btnLblUserLoginBtn.setText(getString(R.string.user_manage));
                if (logonUser.length() > 0) {
                    lblUserHelloTitle.setText(getString(R.string.user_welcome));
                    lblUserInfo.setText(logonUser.getString("display_name").toUpperCase());
                } else {
                    lblUserHelloTitle.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Column positions must match the order of PROJECTION. setupBanner reads the cursor only by
     * these positions, so reordering one without the other reads the wrong columns.
     */
    private interface BannerQuery {
        int PROJECTION_COL_IS_URL = 0;
        int PROJECTION_COL_URL = 1;
        int PROJECTION_COL_ARTICLE_ID = 2;
        int PROJECTION_COL_BANNER_LINK = 3;
        int PROJECTION_COL_URL_EN = 4;
        int PROJECTION_COL_URL_SC = 5;
        int PROJECTION_COL_TITLE_TC = 6;
        int PROJECTION_COL_TITLE_EN = 7;
        int PROJECTION_COL_TITLE_SC = 8;

        String[] PROJECTION = {
                TwghContent.ScrollableBannerInfoRecord.Columns.IS_URL.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.URL.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.ARTICLE_ID.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.SCROLLABLE_BANNER_LINK.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.URL_EN.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.URL_SC.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.TITLE_TC.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.TITLE_EN.getName(),
                TwghContent.ScrollableBannerInfoRecord.Columns.TITLE_SC.getName()
        };
    }

    /**
     * The twelve positions follow the PROJECTION order. The last three redirect URLs exist only in
     * this projection, not in the custom menu one.
     */
    public interface MainMenuQuery {
        int PROJECTION_COL_MENU_NAME_EN = 0;
        int PROJECTION_COL_MENU_NAME_TC = 1;
        int PROJECTION_COL_MENU_NAME_SC = 2;
        int PROJECTION_COL_MENU_ID = 3;
        int PROJECTION_COL_ICON_LINK = 4;
        int PROJECTION_COL_MENU_TYPE = 5;
        int PROJECTION_COL_EXPIRY_DATE = 6;
        int PROJECTION_COL_SUB_MENU_ID = 7;
        int PROJECTION_COL_IS_CUSTOM = 8;
        int PROJECTION_COL_ReDirectURL_TC = 9;
        int PROJECTION_COL_ReDirectURL_SC = 10;
        int PROJECTION_COL_ReDirectURL_EC = 11;

        String[] PROJECTION = {
                TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_EN.getName(),
                TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_TC.getName(),
                TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_SC.getName(),
                TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ID.getName(),
                TwghContent.MainMenuListRecord.Columns.ICON_LINK.getName(),
                TwghContent.MainMenuListRecord.Columns.MENU_TYPE.getName(),
                TwghContent.MainMenuListRecord.Columns.EXPIRY_DATE.getName(),
                TwghContent.MainMenuListRecord.Columns.SUB_MENU_ID.getName(),
                TwghContent.MainMenuListRecord.Columns.IS_CUSTOM.getName(),
                TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_TC.getName(),
                TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_SC.getName(),
                TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_EN.getName()
        };
    }

    public interface FacebookQuery {
        int PROJECTION_COL_FB_URL = 0;

        String[] PROJECTION = {
                TwghContent.FacebookURLRecord.Columns.FACEBOOK_URL.getName()
        };
    }

    public interface HotlineQuery {
        int PROJECTION_COL_HOTLINE_NUM = 0;

        String[] PROJECTION = {
                TwghContent.HotlineNumberRecord.Columns.HOTLINE_NUMBER.getName()
        };
    }

    /**
     * The first nine positions match MainMenuQuery, so rows of the merged main and custom cursor
     * can be read with the same indexes up to IS_CUSTOM.
     */
    public interface CustomMainMenuQuery {
        int PROJECTION_COL_MENU_NAME_EN = 0;
        int PROJECTION_COL_MENU_NAME_TC = 1;
        int PROJECTION_COL_MENU_NAME_SC = 2;
        int PROJECTION_COL_MENU_ID = 3;
        int PROJECTION_COL_ICON_LINK = 4;
        int PROJECTION_COL_MENU_TYPE = 5;
        int PROJECTION_COL_EXPIRY_DATE = 6;
        int PROJECTION_COL_SUB_MENU_ID = 7;
        int PROJECTION_COL_IS_CUSTOM = 8;

        String[] PROJECTION = {
                TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_EN.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_TC.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_SC.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.ICON_LINK.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.MENU_TYPE.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.EXPIRY_DATE.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.SUB_MENU_ID.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.IS_CUSTOM.getName()
        };
    }

    /**
     * A single column: the expiry date that onLoadFinished saves through
     * AppPref.setScoreExpiryDate.
     */
    private interface ScorePointQuery {
        int PROJECTION_COL_EXPIRY_DATE = 0;

        String[] PROJECTION = {
                TwghContent.GlobalScorePointExpirationRecord.Columns.EXPIRY_DATE.getName()
        };
    }

    /**
     * setupAppsBtn reads position PROJECTION_COL_ANDROID_ID - 1, which is
     * PROJECTION_COL_ANDROID_LINK (3).
     */
    public interface SubAppListQuery {
        int PROJECTION_COL_NAME_EN = 0;
        int PROJECTION_COL_NAME_TC = 1;
        int PROJECTION_COL_NAME_SC = 2;
        int PROJECTION_COL_ANDROID_LINK = 3;
        int PROJECTION_COL_ANDROID_ID = 4;
        int PROJECTION_COL_APP_ICON_LINK = 5;

        String[] PROJECTION = {
                TwghContent.SubAppListRecord.Columns.APP_NAME_EN.getName(),
                TwghContent.SubAppListRecord.Columns.APP_NAME_TC.getName(),
                TwghContent.SubAppListRecord.Columns.APP_NAME_SC.getName(),
                TwghContent.SubAppListRecord.Columns.ANDROID_LINK.getName(),
                TwghContent.SubAppListRecord.Columns.ANDROID_IDENTIFIER.getName(),
                TwghContent.SubAppListRecord.Columns.APP_ICON_LINK.getName()
        };
    }

    /**
     * Values given to AppLanguage.setLanguage at the start of onCreate.
     */
    private interface LanguageIndex {
        int EN = 0;
        int TC = 1;
        int SC = 2;
    }


    /**
     * The info tab opens SubMenuActivity with an empty main menu id and a three-entry title array,
     * each entry the maintab1 string. Facebook goes through openFacebook. Donation hands
     * donationURL to any app handling ACTION_VIEW. Service and location open their own activities.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tabInfo: {
                    String appName = getResources().getString(R.string.maintab1);
                    String[] strArr = {
                            getResources().getString(R.string.maintab1),appName, getResources().getString(R.string.maintab1)
                    };

                    Intent intent = new Intent(view.getContext(), SubMenuActivity.class);

                    intent.putExtra("EXTRA_MAIN_MENU_ID", "");
                    intent.putExtra("EXTRA_MENU_TITLE", strArr);
                    startActivity(intent);
                }
                break;

                case R.id.tabFacebook: {
                    openFacebook();
                }
                break;

                case R.id.tabDonation: {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(donationURL));
                    startActivity(intent2);
                }
                break;

                case R.id.tabService: {
                    Intent intent = new Intent(view.getContext(), ServiceActivity.class);
                    startActivity(intent);
                }
                break;

                case R.id.tabLocation: {
                    Intent intent = new Intent(view.getContext(), ServiceUnitActivity.class);
                    startActivity(intent);
                }
                break;
            }

        }
    };

    /**
     * Routes a grid tap. The init XML is fetched first as a connectivity check; an empty, missing
     * or unparsable reply shows the no-network toast and stops. A package that is not installed is
     * routed by its URL marker. An installed one is launched directly. Any exception in the whole
     * flow is caught and printed.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                if (!NetworkHelper.isNetworkAvailable(HomeScreenActivity.this)){
                    Toast.makeText(HomeScreenActivity.this, "沒有網絡 No network connection. ", Toast.LENGTH_SHORT).show();
                    return;
                }
                String url = App_Value.getInstance().getURL_Init();
                XMLParser parser = new XMLParser();
                // Fetching on the main thread works only because initView has already lifted
                // StrictMode for this thread.
                try {
                    // getting XML from URL
                    String xml = parser.getXmlFromUrl(url);
                    // check for null
                    if (xml == null || xml.isEmpty()) {
                        Toast.makeText(HomeScreenActivity.this, "沒有網絡 No network connection. ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Document doc = parser.getDomElement(xml);
                    if (doc == null) {
                        Toast.makeText(HomeScreenActivity.this, "沒有網絡 No network connection. ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    NodeList nl = doc.getElementsByTagName(KEY_param);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeScreenActivity.this, "沒有網絡 No network connection. ", Toast.LENGTH_SHORT).show();
                    return;
                }





                // VIP is reset to "0" on each tap. Only the enquiry_vip_login response below sets
                // it again.
                myIMEI = getIMEI();

                App_Value.getInstance().setVip("0");
                String strPkgName = mAdapter.getAppPackageName(position);
                if (!isPackageExisted(strPkgName) /* Not installed */) {
                    AppLog.e("isPackageExisted");
                    AppLog.e(strPkgName);


                    // A "webapp:" marker is removed wherever it appears, leaving the bare web
                    // address. An address containing "popup" goes to an external browser; any
                    // other opens in BasicWebViewActivity.
                    if (TwghApp.left(mAdapter.getAppUrl(position), 7).equals("webapp:")) {

                        String strURL = mAdapter.getAppUrl(position).replace("webapp:", "");
                        AppLog.e("webapp");


                        if (NetworkHelper.isNetworkAvailable(HomeScreenActivity.this)) {

                            AppLog.e("checkIfURL");
                            AppLog.e(strURL);

                            if (strURL.indexOf("popup") > -1) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));

                                showLoadingDialog(false);
                                startActivity(browserIntent);

                            } else {

                                // For wm_booking, an encrypted key is appended to the URL.
                                // Example: pid 123 with Hong Kong language gives "{'pid':
                                // 123,'lang':'zh-hk','ts':'<14-digit yyyyMMddHHmmss>'}" before
                                // encryption. The pid is inserted without quotes by %s.
                                if(mAdapter.getAppPackageName(position).equals("wm_booking"))
                                {
                                    String userId3 = getWmPatientID();
                                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                                    String timestamp = LocalDateTime.now().format(formatter);

                                    String salt = String.format("{'pid': %s,'lang':'" + (AppLanguage.isHk() ? "zh-hk" : (AppLanguage.isCn() ? "zh-cn" : "en")) + "','ts':'" + timestamp + "'}", userId3);
                                    String key = TwghApp.encryptAES_WM(salt);
                                    strURL += key;
                                }

                                Intent intent = new Intent(HomeScreenActivity.this, BasicWebViewActivity.class);
                                intent.putExtra("EXTRA_SCREEN_TITLE", mAdapter.getAppName(position));
                                intent.putExtra("EXTRA_WEB_URL", strURL);
                                showLoadingDialog(false);
                                startActivity(intent);
                            }

                        } else {
                            AppLog.e("no_network webapp");
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
                            builder.setMessage(getString(R.string.dialog_no_network_desc));
                            final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            builder.setNeutralButton(getString(R.string.dialog_ok), neutralListener);
                            builder.show();
                        }

                    }
                    if (mAdapter.getAppUrl(position).equals("appactivity")) {
                        if (NetworkHelper.isNetworkAvailable(HomeScreenActivity.this)) {

                            // The entries below read the init XML again on this thread, so
                            // StrictMode is lifted here as well.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                    .permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                            // cms_queue takes decoct_receipt_day, cm_url with "index.php/API/"
                            // appended, and cm_clinic_info from the last param element.
                            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                            // FunctionIndexActivity forward instead of stacking a new one.
                            if (mAdapter.getAppPackageName(position).equals("cms_queue")) {

                                String url11 = App_Value.getInstance().getURL_Init();
                                XMLParser parser11 = new XMLParser();
                                String xml11 = parser11.getXmlFromUrl(url11);
                                Document doc11 = parser11.getDomElement(xml11);
                                NodeList nl11 = doc11.getElementsByTagName(KEY_param);

                                String decoct_receipt_day = "";
                                String cm_url = "";
                                String cm_clinic_info = "";

                                for (int i = 0; i < nl11.getLength(); i++) {
                                    Element e11 = (Element) nl11.item(i);
                                    decoct_receipt_day = parser11.getValue(e11, "decoct_receipt_day");
                                    cm_url = parser11.getValue(e11, "cm_url") + "index.php/API/";
                                    cm_clinic_info = parser11.getValue(e11, "cm_clinic_info");

                                }

                                funcName = strPkgName;
                                Intent intent = new Intent(HomeScreenActivity.this, FunctionIndexActivity.class);

                                intent.putExtra("appName", mAdapter.getAppName(position));
                                intent.putExtra("cmDecoctDays", decoct_receipt_day);
                                intent.putExtra("CM_URL", cm_url);
                                intent.putExtra("cm_clinic_info", cm_clinic_info);
                                showLoadingDialog(false);
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                            } else if (mAdapter.getAppPackageName(position).equals("herbsstockcheck")) {
                                Intent intent = new Intent(HomeScreenActivity.this, CmolServiceMenuActivity.class);
                                intent.putExtra("loginFlag", false);
                                intent.putExtra("appType", 1);
                                showLoadingDialog(false);
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            } else if (mAdapter.getAppPackageName(position).equals("cm_gopd_booking")) {
                                Intent intent = new Intent(HomeScreenActivity.this, CmolServiceMenuActivity.class);
                                intent.putExtra("loginFlag", false);
                                intent.putExtra("appType", 2);
                                showLoadingDialog(false);
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                            } else if (mAdapter.getAppPackageName(position).equals("cm_ebill")) {
                                Intent intent = new Intent(HomeScreenActivity.this, CmolServiceMenuActivity.class);
                                intent.putExtra("loginFlag", false);
                                intent.putExtra("appType", 3);
                                showLoadingDialog(false);
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                            } else if (mAdapter.getAppPackageName(position).equals("more_app")) {
                                MoreAppsAdapter.isFunction(false);
                                Intent intent = new Intent(HomeScreenActivity.this, MoreAppsActivity.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);

                            } else if (mAdapter.getAppPackageName(position).equals("cms_online_appointment_android")) {

                                String url11 = App_Value.getInstance().getURL_Init();
                                XMLParser parser11 = new XMLParser();
                                String xml11 = parser11.getXmlFromUrl(url11);
                                Document doc11 = parser11.getDomElement(xml11);
                                NodeList nl11 = doc11.getElementsByTagName(KEY_param);

                                String cms_online_appointment = "";

                                for (int i = 0; i < nl11.getLength(); i++) {
                                    Element e11 = (Element) nl11.item(i);
                                    cms_online_appointment = parser11.getValue(e11, "cms_online_appointment");
                                }
                                if (cms_online_appointment.equals("2")) {
                                    Intent intent = new Intent(HomeScreenActivity.this, BasicWebViewActivity.class);
                                    intent.putExtra("EXTRA_SCREEN_TITLE", mAdapter.getAppName(position));
                                    intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData() + "notavailable.html");
                                    showLoadingDialog(false);
                                    startActivity(intent);
                                } else if (cms_online_appointment.equals("0")) {

                                    // A new request queue is created for each tap. The IMEI query
                                    // parameter is "" when myIMEI is null.
                                    RequestQueue requestQueue = Volley.newRequestQueue(HomeScreenActivity.this);
                                    String requestUrl = App_Value.getInstance().getData() + "handler.php?fun=enquiry_vip_login&imei=" + (myIMEI != null ? myIMEI : "");
                                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(requestUrl, new Response.Listener<JSONArray>() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            try {
                                                // For each element of the response array, the err
                                                // value becomes the VIP flag and AccessSystem(1)
                                                // runs. An empty array does neither. JSON and
                                                // request errors are ignored, leaving VIP at "0".
                                                for (int i = 0; i < response.length(); i++) {
                                                    JSONObject jsonObject = response.getJSONObject(i);
                                                    App_Value.getInstance().setVip(jsonObject.getString("err"));
                                                    AccessSystem(1);
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    }
                                    );

                                    requestQueue.add(jsonArrayRequest);
                                } else {

                                    // Mirrors AccessSystem, except that appType is 0 and this
                                    // activity is not finished when the service menu opens.
                                    if (Build.VERSION.SDK_INT < 29 /* Build.VERSION_CODES.Q */ && ActivityCompat.checkSelfPermission(HomeScreenActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
                                        builder.setMessage(getString(R.string.nopermission));
                                        final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        };
                                        builder.setNeutralButton(getString(R.string.dialog_ok), neutralListener);
                                        builder.show();
                                    } else {

                                        if (getPatientID().length() <= 0 /* Not Login cmAppointment system yet */) {
                                            Intent intent = new Intent(HomeScreenActivity.this, CmolServiceMenuActivity.class);
                                            intent.putExtra("loginFlag", false);
                                            intent.putExtra("appType", 0);
                                            startActivity(intent);
                                            showLoadingDialog(false);
                                        } else {
                                            checkSingleLogin();


                                        }
                                    }
                                }

                            } else {
                                String webUrl = mAdapter.getAppUrl(position);
                                Intent intent = new Intent(HomeScreenActivity.this, BasicWebViewActivity.class);
                                intent.putExtra("EXTRA_SCREEN_TITLE", mAdapter.getAppName(position));
                                intent.putExtra("EXTRA_WEB_URL", webUrl);
                                showLoadingDialog(false);
                                startActivity(intent);
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
                            builder.setMessage(getString(R.string.dialog_no_network_desc));
                            final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            builder.setNeutralButton(getString(R.string.dialog_ok), neutralListener);
                            builder.show();
                        }
                    } else {
                        // Any other URL is checked with NetworkHelper.checkIfURLExists and opened
                        // in an external browser only when that check passes. Failures are only
                        // logged.
                        if (NetworkHelper.isNetworkAvailable(HomeScreenActivity.this)) {
                            String webUrl = mAdapter.getAppUrl(position);
                            AppLog.e(webUrl);
                            if (NetworkHelper.checkIfURLExists(webUrl)) {
                                AppLog.e("isNetworkAvailable");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                                AppLog.e(webUrl);
                                showLoadingDialog(false);
                                startActivity(browserIntent);


                            } else {
                                AppLog.e("checkIfURLExists is false");
                            }
                        } else {
                            AppLog.e("isNetworkUnAvailable");
                        }
                    }
                } else {
                    AppLog.e("isRun?");
                    // If the package has no launcher activity, getLaunchIntentForPackage returns
                    // null. The exception that follows is caught by the outer catch, so nothing
                    // opens.
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(mAdapter.getAppPackageName(position));
                    LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    showLoadingDialog(false);
                    startActivity(LaunchIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only logs when the adapter reports an update.
     */
    private MoreAppsActivity.AdapterUpdateListener mAdapterUpdateListener = new MoreAppsActivity.AdapterUpdateListener() {
        @Override
        public void onUpdateCompleted() {
            AppLog.e("MoreAppsActivity");
        }
    };

    /**
     * Defers the snapshot while help is showing. onBackPressed runs it once help is dismissed.
     */
    private Runnable mSnapShotRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHelpShowing) {
                mPendingSnapshot = true;
            } else {
                saveHomeSnapshot();
            }
        }
    };

    /**
     * Saves a picture of the home screen, which HelpActivity shows under its overlay.
     */
    private void saveHomeSnapshot() {
        // A null capture writes nothing. The JPEG is saved at quality 90 under
        // AppConfig.HOME_SNAP_FILENAME in the cache directory. try-with-resources closes the
        // stream even when compress fails.
        Bitmap bitmap = SnapshotHelper.captureToBitmap(mRootLayout, null, false);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(getCacheDir(), AppConfig.HOME_SNAP_FILENAME))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the view id is absent from the layout. The download runs on a new thread
     * and only the background change is posted to the UI thread. A bitmap that fails to decode, or
     * any exception including a malformed or null URL, falls back to drawableId.
     */
    private void loadBackgroundImage(String strImageUrl, int viewId, int drawableId) {

        View view = findViewById(viewId);

        if (view != null) {

            new Thread(() -> {
                try {
                    // Fetch the image from the given URL
                    URL url = new URL(strImageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    runOnUiThread(() -> {
                        if (bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                            view.setBackground(drawable);
                        } else {
                            view.setBackgroundResource(drawableId);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> view.setBackgroundResource(drawableId));
                }
            }).start();
        }
    }

}
