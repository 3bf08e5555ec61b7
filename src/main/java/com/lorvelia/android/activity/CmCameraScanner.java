/*
 * Opens the device camera, scans a cropped area of each preview frame for a barcode with zbar, and
 * returns a result code and extras to the caller. Camera setup runs in initview from onResume
 * unless a decoded symbol is already being handled, and onPause stops the preview, releases the
 * camera and finishes. A decoded text must split on "|" into exactly five fields. Then its first
 * field is checked against the "date" extra, or, when a cmDecoctDays extra was given, the raw text
 * is posted to a status API and the returned array is handed back.
 */
package com.lorvelia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmCameraScanner extends BaseActivity {

    /**
     * Codes passed to setResult; RESULT_OK (-1) and RESULT_CANCELED (0) equal the platform's
     * Activity.RESULT_OK and RESULT_CANCELED, so callers can compare against either.
     */
    public interface cmScanResult {
        int RESULT_OK = -1;

        int RESULT_CANCELED = 0;

        int RESULT_ERROR_CODE = 1;

        int RESULT_ERROR_DATE = 2;
    }
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private boolean checkDecoct;
    private Context context;

    TextView tvDecoctDays;
    String decoctDays = "";
    String actionbarName;

    ImageScanner scanner;

    /**
     * Cleared when a symbol is found or in onPause; doAutoFocus checks it so a stopped camera is
     * not asked to focus again.
     */
    private boolean previewing = true;
    /**
     * Set once a decoded symbol is being handled; onResume then skips initview, so no second
     * camera or preview is set up while the result is in progress.
     */
    private boolean loadingText = false;

    /**
     * Forms a loop with autoFocusCB: each finished focus posts this runnable after 1000 ms, which
     * starts another focus only while previewing is still true.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    static {
        // zbar's native iconv library, where it is packaged, has to be loaded before any zbar class
        // is used, so it loads once when the class is initialised.
        try {
            // Failure is only logged, so the class still loads on devices where the library is not
            // packaged.
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
            AppLog.e("iconv not loaded: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTrackerHelper.trackScreen(this, "FUNCTION_CAMERA_VIEW");
        setContentView(R.layout.activity_cm_camera_scanner);
    }

    /**
     * Called from onResume. With no camera available it returns RESULT_CANCELED at once and sets
     * up nothing else.
     */
    private void initview() {
        setActionBarRightBtnVisible(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        if (mCamera == null) {
            setResult(cmScanResult.RESULT_CANCELED);
            finish();
            return;
        }

        scanner = new ImageScanner();
        // Sets zbar's scan density to 3 in both directions, so fewer pixel lines are scanned per
        // frame.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        Log.e("1", "test");
        FrameLayout preview = (FrameLayout) findViewById(R.id.camPreview);
        preview.addView(mPreview);


        // "date" is compared later with the scanned date; the presence of "cmDecoctDays" switches
        // the screen into decoct mode.
        Intent getIntent = getIntent();

        date = getIntent.getStringExtra("date");
        actionbarName = getIntent.getStringExtra("actionbarName");
        // Any non-null value, even an empty string, turns on decoct mode and shows the day count.
        if (getIntent.getStringExtra("cmDecoctDays") != null) {
            decoctDays = getIntent.getStringExtra("cmDecoctDays");
            tvDecoctDays = (TextView) findViewById(R.id.cmScannerDay);
            tvDecoctDays.setText(getString(R.string.decoct_day, decoctDays));
            checkDecoct = true;
        }
        setActionBarTitle(actionbarName);
    }

    String[] status;
    String date;

    //handle cancel & back feature
    @Override
    protected void onActionBarLeftBtnClick() {
        setResult(cmScanResult.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(cmScanResult.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loadingText) {
            initview();
        }
    }

    /**
     * Leaving the screen always ends the scan: the camera is released and the activity finishes.
     * The caller gets the last result set, or the platform default of RESULT_CANCELED if none was
     * set.
     */
    public void onPause() {
        super.onPause();
        previewing = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        }
        finish();
    }

    /**
     * Returns null when the camera is busy or unavailable, because the exception is swallowed.
     * Callers check the result before using it.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {

        }
        return c;
    }

    /**
     * Runs for every preview frame until a symbol is found.
     */
    protected Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Reads the frame bytes as 8-bit greyscale (Y800). With the default NV21 preview
            // format, the leading luminance plane matches this layout.
            Image barcode = new Image(size.width, size.height, "Y800");

            barcode.setData(data);
            int left = (int) getResources().getDimension(R.dimen.article_share_box_height);
            int top = (int) getResources().getDimension(R.dimen.gift_redeem_item_height);
            int width = (int) getResources().getDimension(R.dimen.function_camera_capture);
            int height = (int) getResources().getDimension(R.dimen.function_or_view_bg);
            barcode.setCrop(left, top, width, height);

            barcode.setCrop(120, 100, 250, 350);//fixed crop replaces the one above
            // scanImage returns the number of symbols found, so any nonzero value means at least
            // one decode.
            int result = scanner.scanImage(barcode);


            if (result != 0) {
                AppLog.e("in result = 0 if");
                showLoadingDialog(true);
                // Stops frame delivery before the result is handled, so the callback does not fire
                // again for the same code.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    AppLog.e("in for loop");
                    loadingText = true;
                    scanText = sym.getData();
                    AppLog.e(scanText);
                    // The pipe is escaped because split takes a regex. Trailing empty fields are
                    // dropped: "a|b|c|d|e" gives 5 fields, but "a|b|c|d|" gives 4 and is rejected.
                    String[] scanTextResult = scanText.split("\\|");

                    if(scanTextResult.length!=5){
                        setResult(cmScanResult.RESULT_ERROR_CODE);
                        AppLog.e("wrong array length");
                        showLoadingDialog(false);
                        finish();
                        // finish only schedules the close, so the loop carries on with any further
                        // symbols in the set.
                        continue;
                    }

                    // In decoct mode the whole scanned text is sent, not just one field.
                    if (checkDecoct) {
                        AppLog.e("run decoct method");
                        decoct();
                    } else {
                        try {
                            // Converts the first field from yyyyMMdd to dd/MM/yyyy so it can be
                            // compared as a string with the date extra, which uses that form.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            Date date = sdf.parse(scanTextResult[0]);
                            sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            String checkDate = sdf.format(date);

                            // On a match, field 1 is returned under "cmScanResult" with RESULT_OK.
                            // Otherwise RESULT_ERROR_DATE is returned with no extras.
                            if (checkDate.equals(CmCameraScanner.this.date)) {
                                AppLog.e("correct date");
                                Intent intent = new Intent();
                                intent.putExtra("cmScanResult", scanTextResult[1]);
                                setResult(cmScanResult.RESULT_OK, intent);
                                showLoadingDialog(false);
                                finish();
                            } else {
                                setResult(cmScanResult.RESULT_ERROR_DATE);
                                showLoadingDialog(false);
                                finish();
                            }

                        } catch (Exception e) {
                            // A first field that does not parse as yyyyMMdd ends up here and is
                            // reported as an unreadable code.
                            setResult(cmScanResult.RESULT_ERROR_CODE);
                            e.printStackTrace();
                            showLoadingDialog(false);
                            finish();
                        }
                    }
                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus whether or not this one succeeded.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * Shared between previewCb and decoct; previewCb sets it before decoct reads it.
     */
    String scanText;

    /**
     * Posts the method name, the scanned text and the language to CM_DECOCT_STATUS. Each element
     * of the returned "getCMDecoctStatus" array is turned into a string. A non-empty array goes
     * back under "cmDecoctArray" with RESULT_OK; an empty one gives RESULT_ERROR_CODE.
     */
    private void decoct() {
        NetworkApi.ParamValuesBuilder paramValuesBuilder = new NetworkApi.ParamValuesBuilder(FunctionIndexActivity.cmApis.CM_DECOCT_STATUS.getParamCount());
        paramValuesBuilder.add("getCMDecoctStatus").add(scanText).add(FunctionIndexActivity.cmLang);

        TwghApi.get().postJsonObjectRequest(FunctionIndexActivity.cmApis.CM_DECOCT_STATUS, paramValuesBuilder.create(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.e("response:" + response);
                        try {
                            boolean isSuccess = false;
                            // A missing isSuccess counts as false. In that case the code is
                            // reported as unreadable and the screen closes.
                            try {
                                isSuccess = response.getBoolean("isSuccess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isSuccess) {
                                JSONObject payload = response.getJSONObject("payload");
                                JSONArray jsonList = payload.getJSONArray("getCMDecoctStatus");
                                AppLog.e(jsonList.toString());
                                status = new String[jsonList.length()];
                                for (int i = 0; i < jsonList.length(); i++) {
                                    status[i] = jsonList.get(i).toString();
                                }
                                AppLog.e(Arrays.toString(status));
                                AppLog.e("success!");
                                Intent intent = new Intent();
                                if (status.length > 0) {
                                    intent.putExtra("cmDecoctArray", status);
                                    setResult(cmScanResult.RESULT_OK, intent);
                                } else {
                                    setResult(cmScanResult.RESULT_ERROR_CODE);
                                }
                                AppLog.e("before finish()");
                                showLoadingDialog(false);
                                finish();
                            } else {
                                setResult(cmScanResult.RESULT_ERROR_CODE);
                                showLoadingDialog(false);
                                finish();
                            }


                        } catch (Exception e) {
                            // A malformed payload, such as a missing "payload" object, shows a
                            // network alert and leaves the screen open without setting a result.
                            showLoadingDialog(false);
                            e.printStackTrace();
                            DialogHelper.showAlertDialog(CmCameraScanner.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request error also shows the alert without finishing, so the camera
                        // preview stays stopped until the user backs out.
                        showLoadingDialog(false);
                        // no response body when the request never reached the server
                        if (error.networkResponse != null) {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                            AppLog.e(new String(htmlBodyBytes));
                        }
                        DialogHelper.showAlertDialog(CmCameraScanner.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok);
                        AppLog.e(error.getMessage());
                    }
                }
        );
    }
}
