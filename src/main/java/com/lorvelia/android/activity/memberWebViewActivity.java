package com.lorvelia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.User.UserWebConnect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Membership web app. The page talks to the app through memberWebAppInterface ("android"), which
 * answers by calling "<name>_callback(json)" in the page. Biometric registration and login run the
 * prompt held here; after a successful check the matching membership call is made and its result
 * goes back to bio_register_callback or bio_login_callback. An image picked for
 * appfun_imageupload goes back to appfun_imageupload_callback as a data URL.
 */
public class memberWebViewActivity extends BaseActivity {

    public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    public static final String EXTRA_SCREEN_TITLE = "EXTRA_SCREEN_TITLE";

    /**
     * The request code that onActivityResult accepts for a picked image.
     */
    private static final int REQUEST_IMAGE = 1;
    /**
     * Longest side of an uploaded picture, in pixels.
     */
    private static final int IMAGE_MAX_SIZE = 400;

    /**
     * Set by memberWebAppInterface before the prompt is shown: 1 = register, 0 = login.
     */
    int biometricPromptType;
    /**
     * The JSON argument of bio_register (it holds app_user_id).
     */
    String biometricPromptAppUserID;
    /**
     * Its callbacks run on the main executor.
     */
    BiometricPrompt biometricPrompt;
    BiometricPrompt.PromptInfo prompt;

    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * One thread, so membership calls and image reads run one at a time, in order. It is shut down
     * in onDestroy.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_web_view);

        // Built before initView, so the prompt exists before the page loads and can first call the
        // interface.
        initBiometricPrompt();
        initView();
    }

    private void initView() {
        setActionBarRightBtnVisible(false);
        setActionBarTitle(getIntent().getStringExtra(EXTRA_SCREEN_TITLE));

        mProgressBar = (ProgressBar) findViewById(R.id.basic_web_view_progressbar);
        mWebView = (WebView) findViewById(R.id.basic_web_view_webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, not only the first.
                view.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // "android" is the object name the page's script calls.
        mWebView.addJavascriptInterface(new memberWebAppInterface(this, mWebView), "android");

        String loadUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
        Log.d("WebView-URL:", String.valueOf(loadUrl));
        mWebView.loadUrl(loadUrl);
    }

    private void initBiometricPrompt() {
        prompt = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.biologin))
                .setSubtitle(getResources().getString(R.string.biologin_desc))
                .setNegativeButtonText(getResources().getString(R.string.biologin_cancel))
                .build();

        biometricPrompt = new BiometricPrompt(this,
                ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // An error, cancel included, closes the prompt. The page gets no callback.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.biologin_fail) + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                onBiometricSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // One attempt that was not recognised. The prompt stays open for another try, and
                // the page gets no callback.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.biologin_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Makes the membership call chosen by biometricPromptType off the UI thread and hands its
     * result to the page.
     */
    private void onBiometricSuccess() {
        // Any value other than 1 is treated as login.
        final boolean register = biometricPromptType == 1;
        // Both values are read before the task is queued, so a later prompt cannot change what
        // this call uses.
        final String appUserId = biometricPromptAppUserID;
        mExecutor.execute(() -> {
            JSONObject result = register
                    ? UserWebConnect.bio_register(memberWebViewActivity.this, appUserId)
                    : UserWebConnect.bio_login(memberWebViewActivity.this);
            answerPage(register ? "bio_register" : "bio_login", result);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick does nothing, and the page gets no callback.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            mExecutor.execute(() -> {
                String image = readImageAsDataUrl(uri);
                // An image that cannot be read also leaves the page without a callback.
                if (image != null) {
                    answerPage("appfun_imageupload", image);
                }
            });
        }
    }

    /**
     * Reads the picked image, scales it down to IMAGE_MAX_SIZE and returns it as a PNG data URL,
     * or null when it cannot be read.
     */
    private String readImageAsDataUrl(Uri uri) {
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int longest = Math.max(width, height);
            if (longest > IMAGE_MAX_SIZE) {
                float scale = (float) IMAGE_MAX_SIZE / longest;
                // Math.max(1, ...) keeps a very thin image from rounding to zero. At a scale of
                // 0.1, a 1px side gives round(0.1) = 0, which becomes 1.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless; the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // NO_WRAP keeps the data URL on one line, so it stays a single string literal in the
            // script.
            return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("memberWebView", "image read failed: " + e);
            return null;
        }
    }

    /**
     * Calls "<name>_callback(<quoted value>)" in the page on the UI thread, as
     * memberWebAppInterface does.
     */
    private void answerPage(final String name, final Object value) {
        runOnUiThread(() -> {
            // Skipped once the activity is finishing, so a late result is dropped.
            if (!isFinishing()) {
                // quote turns the value into a JavaScript string literal, so the page receives
                // text even for a JSON result. A null value arrives as the text "null".
                mWebView.evaluateJavascript(name + "_callback(" + JSONObject.quote(String.valueOf(value)) + ")", null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued tasks still finish; their answers are then dropped by the isFinishing check.
        mExecutor.shutdown();
    }
}
