package com.lorvelia.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.fragment.CmolPatientFragment;
import com.lorvelia.android.fragment.CmolVIPListFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * In-app VIP booking, used when the init setting does not choose the plain web VIP page. It shows
 * the VIP booking page inside the app with vipJavaScriptInterface as "android": when the page
 * reports the booked appointment through onLoad(AP), the app's own finish screen takes over.
 * Extras: "VIPID", "token", "isChangeAppointment" and, for a change, "ap" (the appointment id
 * without its 2-character prefix).
 */
public class CmolVIPActivity extends BaseActivity {

    private FragmentManager manager;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cmol_service_menu);
        setActionBarTitle(R.string.cmol_vip_booking);

        CmolPatientFragment fragmentPatient = new CmolPatientFragment();
        CmolVIPListFragment fragmentVIP = new CmolVIPListFragment();
        manager = getFragmentManager();

        // After a recreation, the fragment manager restores the fragments, so they are added only
        // on the first creation.
        if (savedInstanceState == null) {
            FragmentTransaction fragTrans = manager.beginTransaction();
            fragTrans.add(R.id.fragmentsPatient, fragmentPatient);
            fragTrans.add(R.id.fragmentsMenu, fragmentVIP);
            fragTrans.commit();
        }

        // The intent must carry extras, because getExtras() is dereferenced directly.
        String vipid = getIntent().getExtras().getString("VIPID");
        String token = getIntent().getExtras().getString("token");
        boolean isChangeAppointment = getIntent().getExtras().getBoolean("isChangeAppointment");
        // "ap" is read only for a change; otherwise no aid parameter is sent.
        String ap = isChangeAppointment ? getIntent().getExtras().getString("ap") : null;

        // Mode 0 is private. A missing pid or IMEI is sent as an empty value.
        SharedPreferences appSharedPrefs = getSharedPreferences("cmolConfig", 0);
        String pid = appSharedPrefs.getString("loginPid", "");
        String imei = appSharedPrefs.getString("IMEI", "");

        // Same query as the web VIP page: the key is the local time as yyyyMMddHHmmss, encrypted.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // When url_vip cannot be read, URL_Str gives "" and the address starts with "?token=". The
        // encrypted key is URL-safe Base64 and needs no escaping. The timestamp is always 14
        // digits.
        String vipURL = TwghApp.URL_Str("url_vip") + "?token=" + token + "&vipid=" + vipid + "&imei=" + imei + "&app_pid=" + pid
                + (ap != null ? "&aid=" + ap : "")
                + "&key=" + TwghApp.encryptAES(timestamp);
        Log.v("vipvip", vipURL);

        // The booking page takes the screen, as the web services do in CmolServiceMenuActivity;
        // the fragments stay added under the hidden menu.
        LinearLayout menuMain = (LinearLayout) findViewById(R.id.menu_main);
        menuMain.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.basic_web_view_webview);
        mWebView.setVisibility(View.VISIBLE);
        initWeb();
        mWebView.loadUrl(vipURL);
    }

    private void initWeb() {
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // The "android" interface is reachable from the page only with JavaScript on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new vipJavaScriptInterface(this), "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this WebView, so the interface stays available to each page
                // the booking flow loads.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
