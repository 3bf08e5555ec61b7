/*
 * Hosts a WebView that loads the page given in the EXTRA_WEB_URL extra, and hands certain links
 * and downloads to other apps or closes the screen on some errors. When that URL contains
 * "fps_payment", onCreate first sends a GET with a Base64-encoded payment request. On success it
 * launches an external payment app under request code 1 and loads an enquiry page, and
 * onActivityResult reports that app's outcome. Request code 2 delivers scanned data that becomes a
 * registration handler URL. Each result or failure dialog finishes the activity when its button is
 * pressed.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.data.provider.CmolSQLiteOpenHelper;
import com.lorvelia.android.util.AppLog;

import io.jsonwebtoken.SignatureException;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path reads EXTRA_WEB_URL with contains() and no null check, so callers must always supply
 * that extra.
 */
public class BasicWebViewActivity extends BaseActivity {
    private ProgressBar mProgressBar;
    ProgressDialog mProgressDialog;
    private WebView mWebView;
    /**
     * Base address for every payment call; the Base64 message is appended directly after it, so it
     * must already end in whatever the endpoint expects before the payload.
     */
    String url_fps = TwghApp.getURL_FPS();

    public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    public static final String EXTRA_SCREEN_TITLE = "EXTRA_SCREEN_TITLE";
    /**
     * Caller-supplied value placed as its own comma-separated field of the payment request
     * message.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * String list handed to JavaScriptInterface once a payment request succeeds.
     */
    public static final String EXTRA_LIST = "EXTRA_LIST";

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The payment request is only queued here; its callback runs after onCreate returns, because
    // Volley delivers responses on the main thread, so initView has set mWebView by then.
    if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("fps_payment")) {
        // Produces a 14-digit yyyyMMddHHmmss stamp in Hong Kong time regardless of the device
        // zone, and reuses it in the request, payload and enquiry messages.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        String hk_timestamp = dateFormat.format(new Date());
        String data = getIntent().getStringExtra(BasicWebViewActivity.EXTRA_DATA);
        String fps_msg = "payment_request,,,TWGHsOnlineAppointment,,CMCIS,," + data + "," + hk_timestamp + ",";
        // These checks run in order and each overwrites fps_msg, so if several system_fun values
        // appear in the URL the last one checked, self_eBill, wins.
        if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("system_fun=self_registration")) {
            fps_msg = "payment_request,,,self_registration,,CMCIS,," + data + "," + hk_timestamp + ",";
        }
        if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("system_fun=self_joborder")) {
            fps_msg = "payment_request,,,self_joborder,,CMCIS,," + data + "," + hk_timestamp + ",";
        }
        if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("system_fun=self_eBill")) {
            fps_msg = "payment_request,,,self_eBill,,CMCIS,," + data + "," + hk_timestamp + ",";
        }
        // Base64.DEFAULT inserts line breaks, which are stripped below before the text is used in
        // a URL.
        String base64_url = Base64.encodeToString(fps_msg.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        Log.d("base64_url",base64_url);
        Random random = new Random();
        // nextInt(9000) yields 0 to 8999, so r ranges from 1000 to 9999.
        int randomNumber = 1000 + random.nextInt(9000);

// 構建新 URL，包含亂數參數
        String newUrl = url_fps + base64_url + "&r=" + randomNumber;
        String final_url = newUrl.replace("\n", "");
        Log.v("FPS-payment_request:", final_url);

        final String endpoint = final_url;
        // 創建一個 Volley 請求隊列
        RequestQueue queue = Volley.newRequestQueue(BasicWebViewActivity.this);

        // 創建一個 StringRequest 對象
        StringRequest stringRequest = new StringRequest(Request.Method.GET,  endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            // 解析 JSON 響應
                            JSONObject jsonResponse = new JSONObject(response);

                            // 從 JSON 響應中獲取結果
                            String result = jsonResponse.getString("result");
                            String pay_id = jsonResponse.getString("pay_id");
                            String pay_ref = jsonResponse.getString("pay_ref");
                            // All four keys are read before result is tested, so a reply missing
                            // any of them goes to the JSONException dialog even when result is not
                            // "1".
                            String msg_no_app = jsonResponse.getString("msg_no_app");

                            if (result.equals("1")) {

                                // The payload URL built next rides in the "url" extra of this
                                // implicit intent; only the pay_id and timestamp fields of the
                                // message are filled.
                                Intent intent = new Intent("hk.com.hkicl");

                                String fps_msg = "get_payload,,,," + pay_id + ",,,," + hk_timestamp + ",";
                                String base64_pay = Base64.encodeToString(fps_msg.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                String newUrl_pay = url_fps + base64_pay;
                                String final_url_pay = newUrl_pay.replace("\n", "");
                                intent.putExtra("url", final_url_pay);
                                Log.v("FPS-get_payload:", final_url_pay);

// 沒有可處理付款的應用程式時提示用戶
                                if (getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).isEmpty()) {
                                    // When no activity matches, the dialog shows the
                                    // server-supplied msg_no_app text instead of a local string.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
                                    builder.setMessage(msg_no_app);
                                    // 設置確定按钮
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();

                                        }
                                    };
                                    builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);
                                    builder.show();
                                }
                                // Request code 1 ties the chooser's result to the first branch of
                                // onActivityResult.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(Intent.createChooser(intent, "示例醫院中醫網上付款"), 1);
                                }

                                // The enquiry message is keyed by pay_ref and is appended to the
                                // original page URL, not to url_fps.
                                String fps_enquiry = "payment_enquiry," + pay_ref + ",,,,,,," + hk_timestamp + ",";
                                String base64_enquiry = Base64.encodeToString(fps_enquiry.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                String newUrl_enquiry = getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL) + base64_enquiry;
                                String final_url_enquiry = newUrl_enquiry.replace("\n", "");
                                Log.v("EnquiryURL:", final_url_enquiry);
                                // The "android" interface is registered before loadUrl so the
                                // enquiry page can call it from its first script.
                                mWebView.addJavascriptInterface(new JavaScriptInterface(BasicWebViewActivity.this, getIntent().getStringArrayListExtra(EXTRA_LIST)), "android");
                                mWebView.loadUrl(final_url_enquiry);

                            } else {

                                // 处理未知情况，可以显示错误提示或采取其他操作
                                AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
                                // A result other than "1" ends the flow with a generic error;
                                // finish() closes the screen after OK.
                                builder.setMessage(getResources().getString(R.string.cmol_fps_error));

                                // 设置确定按钮
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();

                                    }
                                };
                                builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);

                                builder.show();

                            }

                        } catch (JSONException e) {
                            // 解析响应时出现错误，处理异常
                            System.out.println("Fail");
                            // 處理解析錯誤的情況，例如顯示錯誤消息或執行其他操作


                            AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
                            builder.setMessage(getResources().getString(R.string.cmol_fps_error));

                            // 设置确定按钮
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            };
                            builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);

                            builder.show();


                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf prevents a null message from reaching Log.v.
                        Log.v("Scan-result:", String.valueOf(error.getMessage()));

                        System.out.println("Fail");


                        AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
                        builder.setMessage(getResources().getString(R.string.cmol_fps_error));

                        // 设置确定按钮
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        };
                        builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);


                        builder.show();



                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                // Adds no parameters; every value travels inside the encoded URL.
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }};

        // 發送請求
        queue.add(stringRequest);
    }

    // Runs for every URL, including payment ones, after the request is queued.
    setContentView(R.layout.activity_basic_web_view);
    initView();
}

@Override
public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // Code 1 carries the outcome of the payment chooser launched from the Volley callback.
    if (requestCode == 1) {
        if (resultCode == RESULT_OK) {
            // 成功返回值

            AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
            // On success the user sees the message and the activity closes on OK; nothing here
            // reloads the page.
            builder.setMessage("繳費成功，正在處理預約資料，請稍候...");

            // 設置確定按钮
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            };
            builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);

            builder.show();


        } else if (resultCode == RESULT_CANCELED) {
            // 取消或失敗返回值

            AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
            builder.setMessage(getResources().getString(R.string.cmol_fps_error));

            // 设置确定按钮
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            };
            builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);

            builder.show();
        }
    }
    else if(requestCode == 2){
        // RESULT_FIRST_USER is treated the same as a cancel and closes the screen through
        // invalid_code.
        if (resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER) {
            invalid_code("無效操作");

        }
        else if (resultCode == RESULT_OK) {
        // Assumes a non-null result intent with these extras whenever the result is OK.
        final Bundle extras = data.getExtras();
        String jwt_data = extras.getString("jwt_data");
        String extClientID = extras.getString("extClientID");
        String extRefID = extras.getString("extRefID");
        String extSystemFun = extras.getString("extSystemFun");

        {
            try {

                Log.v("Scan-result:", jwt_data);

                // Example: with pid "P1", appid "A9" and b "xyz", the loaded URL ends in
                // handler.php?fun=self_registration_scanned&pid=P1&appid=A9&b=xyz appended to
                // App_Value's base data.
                String newUrl = App_Value.getInstance().getData() + "handler.php?fun=self_registration_scanned&pid=" + extClientID + "&appid=" + extRefID + "&b=" + jwt_data;


                mWebView.loadUrl(newUrl);


            } catch (SignatureException e) {
                invalid_code("無效的二維碼");

            }
        }
    }}
}



/**
 * Shared error path: shows the given text and finishes the activity once the user taps OK.
 */
void invalid_code(String error_message){
    AlertDialog.Builder builder = new AlertDialog.Builder(BasicWebViewActivity.this);
    builder.setMessage(error_message);

    // 设置确定按钮
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();

        }
    };
    builder.setNeutralButton(getResources().getString(R.string.cm_ok), listener);

    builder.show();
}

/**
 * Turns a five-item list into display text: the first four items are codes looked up in
 * cmolAppointmentConfig and the fifth is passed through unchanged.
 */
private ArrayList getDetailformDatabase(ArrayList<String> array_list){

    int array_length = array_list.size();

    ArrayList text = new ArrayList();
    // Any other size yields a one-element list holding an empty string.
    if(array_length==5) {


        CmolSQLiteOpenHelper  selDbHelper = new CmolSQLiteOpenHelper(this, "cmAppointment", null);
        SQLiteDatabase db = selDbHelper.getReadableDatabase();
        Cursor c;

        try {
            // Stops before index 4, so only the first four entries are queried. Example:
            // ["A","B","C","D","note"] with B absent gives [nameA, "", nameC, nameD, "note"].
            for (int i = 0; i < array_length - 1; i++) {
                c = db.rawQuery(" SELECT * FROM " + "`cmolAppointmentConfig`" + " where `code_id` = ? ", new String[]{array_list.get(i)});
                if (c.moveToFirst()) {
                    String name_code = c.getString(c.getColumnIndex("code_name_tc"));
                    text.add(name_code);
                } else {
                    text.add("");
                }
                c.close();

            }
            String name_cd = array_list.get(4);
            text.add(name_cd);
        } finally {
            // The finally block closes the database and helper even if a query throws; each cursor
            // is closed inside the loop.
            db.close();
            selDbHelper.close();
        }
    }else{
        text.add("");
    }
    return text;
}


/**
 * Configures the WebView, picks a client setup by substring tests on EXTRA_WEB_URL, and loads the
 * page unless the URL is a payment one.
 */
private void initView() {
    setActionBarRightBtnVisible(false);
    setActionBarTitle(getIntent().getStringExtra(BasicWebViewActivity.EXTRA_SCREEN_TITLE));

    mProgressBar = (ProgressBar) findViewById(R.id.basic_web_view_progressbar);
    mWebView = (WebView) findViewById(R.id.basic_web_view_webview);
    mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

    mWebView.getSettings().setLoadWithOverviewMode(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setDisplayZoomControls(false);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    // Sends a desktop browser user agent when the URL contains this substring.
    if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("facebook")){
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
    }
    // finish() does not return from this method, so the rest of the setup and the load below still
    // run after the external view intent starts.
    if(getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("openweb")){

        String url = getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(web);
        finish();
    }


    // This branch sets only a WebChromeClient, so the link and error handling in the else branch
    // does not apply here, and the page is revealed at once because no onPageFinished hides the
    // progress bar.
    if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("appointment_listaaa")){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }
        mWebView.getSettings().setGeolocationEnabled(true);

        // Every geolocation prompt is granted without asking the user; the final false means the
        // grant is not remembered.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 直接授權地理位置權限
                callback.invoke(origin, true, false);
            }
        });
        mWebView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);


    }else{
        // In this branch the WebView stays as laid out until onPageFinished makes it visible and
        // hides the progress bar.
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures blank the page; failed images or scripts leave it
                // loaded.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                }
            }

            @Override
            @TargetApi(23)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Blanks the view when the failing request is exactly the starting URL, then
                    // also closes the screen if it was a main-frame 404.
                    if (request.getUrl().toString().equals(getIntent().getStringExtra(EXTRA_WEB_URL))) {
                        view.loadUrl("about:blank");
                    }
                    if (request.isForMainFrame() && (response.getStatusCode() == 404)) {
                        BasicWebViewActivity.this.finish();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // Tests run in order on substrings, so the first match decides where the link
                // goes; returning true stops the WebView from loading it.
                if (url.contains("youtube")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOtherApp(intent);
                    return true;
                }else if (url.contains("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOtherApp(intent);
                    return true;
                }else if(url.contains("healthproducts")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;


                }else if(url.contains("octopus://payment") || url.contains("octopus:payment")) {
                AppLog.e("octopus:payment");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startOtherApp(intent);
                return true;
            } else if(url.contains("fb://")){
                // 不載入 Facebook 應用程式連結
                return   true;
            } else {
                // Everything else falls through to the default, which lets the WebView load the
                // link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }
    // 添加 DownloadListener 監聽下載事件
    mWebView.setDownloadListener(new DownloadListener() {
        // Any download URL is handed to an ACTION_VIEW intent; startActivity throws if no app can
        // open it.
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // 以外部應用程式開啟下載連結
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    });

    // get intent data => url
    String loadUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
    Log.d("WebView-URL:",loadUrl);
    // Payment URLs are not loaded here; the WebView stays empty until the Volley callback loads
    // the enquiry URL.
    if (!loadUrl.contains("fps_payment")) {
        // Also true for URLs matched by the geolocation branch above, since "appointment_listaaa"
        // contains "appointment_list".
        if (getIntent().getStringExtra(BasicWebViewActivity.EXTRA_WEB_URL).contains("appointment_list")){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            }

            // 初始化 WebAppInterface 類並將其添加為 JavaScript 接口
            mWebView.addJavascriptInterface(new WebAppInterface(this), "android");

            // Coordinates default to 0 when GPSTracker cannot get a location, giving for example
            // &latitude_m=0.0&longitude_m=0.0.
            GPSTracker gps = new GPSTracker(BasicWebViewActivity.this);

            // check if GPS enabled
            double latitude = 0;
            double longitude = 0;
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }
            // Appended with "&", so the URL is expected to already carry a query string.
            loadUrl = loadUrl+"&latitude_m="+String.valueOf(latitude)+"&longitude_m="+String.valueOf(longitude);
        }
    mWebView.loadUrl(loadUrl);}
}


@Override
protected void onDestroy() {
    super.onDestroy();
    // Called after super.onDestroy(), which relies on the view still being referenced here.
    mWebView.freeMemory();

}



}
