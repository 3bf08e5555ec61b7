/*
 * Bridges JavaScript in a member WebView page to native account, biometric and payment actions.
 * Most methods follow one pattern: the call is queued on a single background thread, a
 * UserWebConnect request runs there, and the result is posted back to the UI thread. There the
 * page function named after the method plus "_callback" receives the result as a quoted JSON
 * string. Because the executor has only one thread, these requests run one at a time in the order
 * the page made them. The biometric methods instead write the prompt type onto
 * memberWebViewActivity and show its prompt, and the remaining methods start intents or
 * activities.
 */
package com.lorvelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.User.UserWebConnect;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

class memberWebAppInterface {
    private Activity activity;
    /**
     * A single worker thread is shared by every queued request, so a slow network call delays all
     * requests queued after it.
     */
    private ExecutorService executorService;
    /**
     * This is the page that receives the *_callback calls; appfun_iAMSmart instead looks up a
     * WebView by its view id.
     */
    private WebView mWebView;


    memberWebAppInterface(Activity activity,WebView  webView ) {
        this.activity = activity;
        this.executorService = Executors.newSingleThreadExecutor();
        this.mWebView=webView;
    }

    /**
     * Turns any result into a JavaScript string literal: String.valueOf gives the JSON text and
     * quote escapes it. E.g. {"ok":1} becomes "{\"ok\":1}", so the page receives a string it must
     * parse, and a null result arrives as the string "null".
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @JavascriptInterface
    public void test() {
        // The network work stays off the bridge thread, but evaluateJavascript must run on the UI
        // thread, hence the hop through runOnUiThread.
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.test(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("test_callback(" + jsString(result) + ")", null);
            });
        });
    }


    @JavascriptInterface
    public void test_something(String app_user_id) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.test_something(activity,app_user_id);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("test_something_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void create_user(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.create_user(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("create_user_callback(" + jsString(result) + ")", null);
            });
        });
    }

    /**
     * The registration and forget flows share UserWebConnect.send_sms and differ only in which
     * callback gets the result; the verify_temp_pin and add_user_by_login pairs work the same way.
     */
    @JavascriptInterface
    public void send_sms_for_registration() {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.send_sms(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("send_sms_for_registration_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void send_sms_for_forget() {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.send_sms(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("send_sms_for_forget_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void verify_temp_pin_for_register(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.verify_temp_pin(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("verify_temp_pin_for_register_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void add_user_by_login_for_register(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.add_user_by_login(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("add_user_by_login_for_register_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void add_user_by_login(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.add_user_by_login(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("add_user_by_login_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void sync_patient_and_login() {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.sync_patient_and_login(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("sync_patient_and_login_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void get_user_list() {
        executorService.execute(() -> {
            // This is the only request returning a JSONArray, and jsString quotes its text the
            // same way as an object.
            JSONArray result = UserWebConnect.get_user_list(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("get_user_list_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void logout() {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.logout(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("logout_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void validate_hkid_dob_mobile(String app) {
        executorService.execute(() -> {

            JSONObject result = UserWebConnect.validate_hkid_dob_mobile(activity,app);


            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("validate_hkid_dob_mobile_callback(" + jsString(result) + ")", null);
            });
        });

    }
    @JavascriptInterface
    public void verify_temp_pin_for_forget(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.verify_temp_pin(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("verify_temp_pin_for_forget_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void change_password(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.change_password(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("change_password_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void forget_change_password(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.forget_change_password(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("forget_change_password_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void save_update_profile_inputs(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.save_update_profile_inputs(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("save_update_profile_inputs_callback(" + jsString(result) + ")", null);
            });
        });
    }
    /**
     * Sets prompt type 1 and the given app user id on memberWebViewActivity, then shows that
     * activity's prompt on the UI thread.
     */
    @JavascriptInterface
    public void bio_register(String app) {
        ((memberWebViewActivity)activity).biometricPromptType = 1;
        ((memberWebViewActivity)activity).biometricPromptAppUserID = app;
        activity.runOnUiThread(() -> {
            if (activity instanceof memberWebViewActivity) {
                BiometricPrompt biometricPrompt = ((memberWebViewActivity) activity).biometricPrompt;
                BiometricPrompt.PromptInfo promptInfo = ((memberWebViewActivity) activity).prompt;
                // If the activity has not built its prompt or its prompt info, only a log line is
                // written and the page gets no callback.
                if (biometricPrompt != null && promptInfo != null) {
                    biometricPrompt.authenticate(promptInfo);
                } else {
                    Log.e("BiometricAuth", "BiometricPrompt or PromptInfo is not initialized");
                }
            } else {
                Log.e("BiometricAuth", "Activity must be instance of memberWebViewActivity");
            }
        });
    }
    /**
     * Works like bio_register but with prompt type 0 and no user id, so any user id stored by an
     * earlier bio_register stays in place.
     */
    @JavascriptInterface
    public void bio_login() {
        ((memberWebViewActivity)activity).biometricPromptType = 0;
        activity.runOnUiThread(() -> {
            if (activity instanceof memberWebViewActivity) {
                BiometricPrompt biometricPrompt = ((memberWebViewActivity) activity).biometricPrompt;
                BiometricPrompt.PromptInfo promptInfo = ((memberWebViewActivity) activity).prompt;
                if (biometricPrompt != null && promptInfo != null) {
                    biometricPrompt.authenticate(promptInfo);
                } else {
                    Log.e("BiometricAuth", "BiometricPrompt or PromptInfo is not initialized");
                }
            } else {
                Log.e("BiometricAuth", "Activity must be instance of memberWebViewActivity");
            }
        });
    }
    @JavascriptInterface
    public void get_user_profile() {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.get_user_profile(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("get_user_profile_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void remove_user(String app) {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.remove_user(activity,app);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("remove_user_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void delete_membership() {
        executorService.execute(() -> {
            JSONObject result = UserWebConnect.delete_membership(activity);
            activity.runOnUiThread(() -> {
                mWebView.evaluateJavascript("delete_membership_callback(" + jsString(result) + ")", null);
            });
        });
    }
    @JavascriptInterface
    public void appfun_update_user(String qrCode, String imgName, String imgData) {
    }

    @JavascriptInterface
    public void appfun_imageupload() {
        executorService.execute(() -> {
            activity.runOnUiThread(() -> {
                Intent intent = new Intent();

                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                activity.startActivityForResult(Intent.createChooser(intent,"Select Image"), 1);
            });
        });
    }
    @JavascriptInterface
    public void appfun_iAMSmart() {
        // One nonce links the page loaded below and the QR request posted afterwards, appearing as
        // the state value in both.
        final String qr_code = MyFunction.generateNonce();
        final String qr_url =  App_Value.getInstance().iamsmart_link()+"state0.php?addstate="+qr_code;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    // Loads into the WebView found by basic_web_view_webview, not into the
                    // mWebView field, which this local variable shadows.
                    WebView mWebView = (WebView) activity.findViewById(R.id.basic_web_view_webview);
                    mWebView.loadUrl(qr_url);
                });

                // The POST is sent one second after the page load is posted; an interrupt only
                // ends the wait early.
                try { Thread.sleep(1000); } catch (InterruptedException e) {}
                Map<String, String> params = new HashMap<String, String>();
                params.put("fun", "getQR");
                params.put("state", qr_code);
                params.put("lang", "tc");
                // Posts fun=getQR, the nonce as state, and lang=tc. The reply's result field is
                // appended to iamsmart_appurlscheme() to build the URI that is then opened through
                // a chooser.
                String JsonResponse = MyFunction.PostData(App_Value.getInstance().iamsmart_link() + "app.php", params);
                // Any failure while parsing the reply, reading result, or starting the activity is
                // caught and dropped, so the page receives nothing back.
                try {
                    JSONObject resultData = new JSONObject(JsonResponse);
                    String result = resultData.getString("result");
                    String requestUrl =  App_Value.getInstance().iamsmart_appurlscheme() + result;
                    Intent openApp = new Intent(Intent.ACTION_VIEW);
                    openApp.setData(Uri.parse(requestUrl));
                    final Intent app = Intent.createChooser(openApp, "「智方便」 “iAM Smart”");

                    activity.startActivity(app);
                } catch (Exception e) {

                }

            }
        });
    }
    @JavascriptInterface
    public void openIamSmart() {

        // This sleep runs on the thread that called the bridge method, so the call takes at least
        // one second before the fixed URI from iamsmart_appurlscheme_dummy() is opened.
        try { Thread.sleep(1000); } catch (Exception e) {}

        String requestUrl =  App_Value.getInstance().iamsmart_appurlscheme_dummy();
        Intent openApp = new Intent(Intent.ACTION_VIEW);
        openApp.setData(Uri.parse(requestUrl));
        final Intent app = Intent.createChooser(openApp, "「智方便」 “iAM Smart”");

        activity.startActivity(app);


    }
    @JavascriptInterface
    public void appfun_bioRemove() {

        // Runs synchronously on the bridge thread and sends no callback to the page.
        UserWebConnect.bioRemove(activity);
    }
    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void payment_fps(String logId, String systemFun) {
        final Intent intent = new Intent(activity, BasicWebViewActivity.class);
        intent.putExtra("EXTRA_SCREEN_TITLE", "");
        // logId and systemFun are appended without URL encoding, so the page must pass URL-safe
        // values. E.g. logId 42 and systemFun pay give getData() +
        // "fps_payment.php?system_fun=pay&log_id=42&b=". logId is also passed on its own as
        // EXTRA_DATA.
        intent.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getData()+"fps_payment.php?system_fun="+ systemFun+"&log_id="+logId+"&b=");
        intent.putExtra("EXTRA_DATA", logId);
        activity.startActivity(intent);
    }
}
