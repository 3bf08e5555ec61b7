/*
 * Scans barcodes from the live camera preview with ZBar, and when the scanned text has Base64 form
 * it decodes it as UTF-8 and opens FunctionView with it. Otherwise it shows an alert whose OK
 * button resumes scanning. onResume builds the camera screen unless a scan result is already
 * loading, and onPause releases the camera and finishes the activity. The previewing flag is
 * shared by the frame callback, the pause handler and the autofocus loop, in which each completed
 * focus schedules the next one a second later.
 */
package com.lorvelia.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelia.android.R;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

@SuppressWarnings("deprecation")
public class FunctionCameraView extends BaseActivity {

    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    Button scanButton;

    ImageScanner scanner;

    /**
     * Gates the autofocus loop; it is cleared when a code is found or the activity pauses, and set
     * again only by the alert's OK button.
     */
    private boolean previewing = true;

    String scanText;
    /**
     * Set once a symbol has been read, so that onResume no longer calls initview and opens the
     * camera again.
     */
    private boolean loadingText = false;

    static {
        // ZBar's native iconv library, where it is packaged, is loaded once, when the class is
        // initialised, before any ZBar class is touched by this activity.
        try {
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
            AppLog.e("iconv not loaded: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTrackerHelper.trackScreen(this, "FUNCTION_CAMERA_VIEW");
        

        setContentView(R.layout.activity_function_view_camera);
    }

    /**
     * Runs on every onResume while no result is loading: it sets the title, locks portrait, opens
     * the camera, configures ZBar and attaches the preview view, which is given both callbacks
     * defined below.
     */
    private void initview() {

    	TextView tvTitle = (TextView) findViewById(R.id.action_bar_title);
		ImageView whatsNewBtn = (ImageView) findViewById(R.id.action_bar_right_btn);

		whatsNewBtn.setVisibility(View.GONE);
		tvTitle.setText(MoreAppsActivity.getFunctionTitle());
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        autoFocusHandler = new Handler();
        // getCameraInstance returns null if the camera cannot be opened, and the screen closes.
        mCamera = getCameraInstance();
        if (mCamera == null) {
            finish();
            return;
        }

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // Symbol type 0 applies the setting to every symbology; a density of 3 makes ZBar scan
        // every third column and row, trading some detection for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camPreview);
        preview.addView(mPreview);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loadingText) {
            initview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared before the camera is released, so a doAutoFocus run still queued on the handler
        // does not call autoFocus on a released camera.
        previewing = false;
        if (mCamera != null) {
            // The frame callback is detached before release so that no frame is delivered to a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        }
        // The activity never survives a pause, so each return to this screen starts with a fresh
        // camera.
        finish();
    }

    /* AutoFocus */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing) {
                mCamera.autoFocus(autoFocusCB);
            }
        }
    };

    PreviewCallback previewCb = new PreviewCallback() {
        // Each frame is wrapped as Y800, so ZBar reads the first width*height bytes as 8-bit
        // luminance; in the default preview format that is the Y plane at the start of the frame.
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            /*Crop the preview size for getting Bar Code */
            barcode.setCrop((int) getResources().getDimension(R.dimen.article_share_box_height),
            		(int) getResources().getDimension(R.dimen.gift_redeem_item_height),
            		(int) getResources().getDimension(R.dimen.function_camera_capture),
            		(int) getResources().getDimension(R.dimen.function_or_view_bg));
            // The rectangle ZBar searches is x 120, y 100, width 250, height 350, in preview
            // pixels.
            barcode.setCrop(120,100,250,350);
            // scanImage returns the number of symbols found, so 0 means the frame held no readable
            // code.
            int result = scanner.scanImage(barcode);
            if (result != 0) {
                // Scanning stops before the result is handled so that later frames cannot start a
                // second result.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                	loadingText = true;

                    scanText = sym.getData();
                    //Decode the scanned text when it is Base64
                    String PATTERN = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
                    Pattern pattern2 = Pattern.compile(PATTERN, Pattern.MULTILINE);
                    final Matcher matcher2 = pattern2.matcher(scanText);
                    
                   
                    if ((matcher2.matches())) {
                    	byte[] decoded = Base64.decode(scanText, Base64.DEFAULT);
                    	String decodedText;
                    	try {
							// UTF-8 is a charset every Java platform must support, so the catch
							// below does not run in practice.
							decodedText = new String(decoded,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							decodedText = null;
						}
                    	Intent intent = new Intent(getApplicationContext(), FunctionView.class);
						intent.putExtra("From Scanning", decodedText);
						// REORDER_TO_FRONT brings an already running FunctionView forward instead
						// of stacking a new one.
						startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						
						EasyTrackerHelper.trackEvent(FunctionCameraView.this,
								"http://app-host.example/onlineservice.php",
								"Button Press",
								null,
								null);

						Toast.makeText(FunctionCameraView.this, "Loading",Toast.LENGTH_SHORT).show();

					} else {
						new AlertDialog.Builder(FunctionCameraView.this)
								.setTitle(null)
								.setMessage(
										getString(R.string.wrongBarCode))
								.setPositiveButton(
										R.string.dialog_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Reverses the stop done on a hit: it reattaches the
												// frame callback, restarts the preview, re-enables
												// the flag and starts the focus loop again.
												mCamera.setPreviewCallback(previewCb);
												mCamera.startPreview();
												previewing = true;
												mCamera.autoFocus(autoFocusCB);

											}
										}).setIcon(
										android.R.drawable.ic_dialog_alert)
								.show();

					}
                }
            }
        }
    };

    //Run autofocus again after a delay
    AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Posting instead of focusing at once spaces the focus requests 1000 ms apart;
            // doAutoFocus then checks previewing before focusing.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * Any exception from opening the default camera, such as the camera being in use, is swallowed
     * and null is returned, which initview treats as a reason to finish.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }
}
