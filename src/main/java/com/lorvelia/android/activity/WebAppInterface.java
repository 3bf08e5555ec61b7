/*
 * Bridges a WebView page to the hosting Activity: each method marked @JavascriptInterface can be
 * called from the page's script. The methods start a QR scan activity for a result, read a
 * location and pass it back by running page JavaScript, show a toast, or open an FPS payment page
 * in BasicWebViewActivity. All work goes through the Activity given to the constructor.
 */
package com.lorvelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.zxingScanner.CaptureActivity;

/**
 * Javascript interface exposed to the web pages of a WebView.
 */
class WebAppInterface {
    /**
     * Used as the Context, to start activities, to post to the UI thread and to find the WebView.
     */
    private Activity activity;

    WebAppInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Begin QR-code scan activity when called by the controlling WebView.
     */
    @JavascriptInterface
    public void openScanner(String client_id, String ref_id) {
        Intent intent = new Intent(this.activity, CaptureActivity.class);

        String funtionCode = "self_registration"; // default registration
        // When both ids are empty, extFunction and extSystemFun are both "self_redispense";
        // otherwise they are "PatientAttendChecker" and "self_registration". A null argument
        // throws here.
        if (client_id.length() == 0 && ref_id.length() == 0) {
            funtionCode = "self_redispense";
        }
        intent.putExtra("extFunction", client_id.length() == 0 && ref_id.length() == 0 ? "self_redispense" : "PatientAttendChecker");
        intent.putExtra("extClientID", client_id);
        intent.putExtra("extRefID", ref_id);
        intent.putExtra("extSystemFun", funtionCode);
        // Request code 2; the result is delivered to the hosting activity's onActivityResult.
        this.activity.startActivityForResult(intent, 2);
    }

    @JavascriptInterface
    public void openGPS() {
        // Bridge methods are not called on the UI thread, so the location read and loadUrl are
        // posted to it.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // These zeros are what gets sent when no location can be obtained.
                double latitude = 0;
                double longitude = 0;
                GPSTracker gps = new GPSTracker(WebAppInterface.this.activity);;

                if (gps.canGetLocation()) { // gps enabled
                    latitude = gps.getLatitude(); // returns latitude
                    longitude = gps.getLongitude(); // returns longitude
                }

                WebView wv = WebAppInterface.this.activity.findViewById(R.id.basic_web_view_webview);
                // For example, latitude 22.3 and longitude 114.1 give
                // javascript:assignAndroidGPS('22.3', '114.1'). The page must define that
                // function, and the activity must contain basic_web_view_webview.
                String call = "javascript:assignAndroidGPS('" + String.valueOf(latitude) + "', '" + String.valueOf(longitude) + "')";
                wv.loadUrl(call);
            }
        });
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(this.activity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void payment_fps(String client_id, String system_fun)
    {
        Intent intent = new Intent(this.activity,BasicWebViewActivity.class);
        intent.putExtra("EXTRA_SCREEN_TITLE", "");
        // Both caller values are URL-encoded before being appended, and b is left empty.
        String url = TwghApp.URL_Str("url_onlineappointment") + "fps_payment.php?system_fun=" + Uri.encode(system_fun) + "&log_id=" + Uri.encode(client_id) + "&b=";
        intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_DATA", client_id);
        this.activity.startActivity(intent);
    }
}
