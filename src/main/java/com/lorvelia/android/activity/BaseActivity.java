/*
 * Base activity for the app's screens: it picks an action-bar layout from the concrete subclass,
 * looks up the bar's views, and routes their clicks by id to hooks that subclasses can override.
 * On create, a subclass other than MainActivity that starts before the static root flag is set
 * relaunches MainActivity in a fresh task and skips all setup. Otherwise it builds a loading
 * dialog, registers local receivers for data-pull results and language changes, and, for the
 * home-screen bar, loads two header logos on background threads. A language broadcast only sets a
 * flag, and the next onResume recreates the activity. Data-pull results reach subclasses through
 * dataPullCompleteSuccess, dataPullCompleteFail and logDataProgress.
 */
package com.lorvelia.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.activity.User.UserWebConnect;
import com.lorvelia.android.adapter.MoreAppsAdapter;
import com.lorvelia.android.service.DataPullStateReceiver;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.zxingScanner.CaptureActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Implements OnClickListener so that any action-bar view bound to this activity is dispatched by
 * its view id in onClick.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private TextView mActionBarTitleTextView;

    private ImageView mActionBarRightBtn;
    private ImageView mActionBarInnerRightBtn;
    private TextView mActionBarRightTextView;
    private ImageView mActionBarRefreshBtn;
	private ImageView mActionBarFacebookBtn;
	private ImageView mActionBarWebAccessBtn;
	private TextView  mActionBarCmMyRecord;
    private ImageView action_bar_logo;
    private ImageView action_bar_logo2;
    /**
     * Click target for the second logo, assigned on the second logo thread from init data and read
     * by onClick.
     */
    private String logo2_url;
    private ProgressDialog mProgressDialog;
    private BaseDataPullStateReceiver mBaseDataPullStateReceiver;
    private BroadcastReceiver mLanguageBroadcastReceiver;
    /**
     * Set by the language receiver and consumed in onResume, which clears it before recreating the
     * activity.
     */
    private boolean mPendingLanguageRefresh;
    
    /**
     * When true, onClick ignores every id, including the back button.
     */
    private boolean mDisableActionbarClick;
    private MoreAppsActivity.AdapterUpdateListener mAdapterUpdateListener;
    private MoreAppsAdapter mMoreAppsAdapter;
    
    /**
     * Static, so it is shared by every instance in the process; it starts false when the class
     * loads and stays false until setAppOpenFromRootActivity(true) is called.
     */
    private static boolean sAppOpenFromRootActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Inflates the subclass's bar layout before initActionBar runs, because the bar ids can
        // only be found once this custom view exists; without an action bar those lookups can
        // return null, which the setters check for.
        if(getActionBar()!=null){
            getActionBar().setCustomView(getActionBarRes());
        }

        // MainActivity always passes this gate, and every other subclass passes only once the
        // static flag is true; in the relaunch branch the dialog and receivers stay null and
        // unregistered.
        if (!isAppOpenFromRootActivity() && !isAtMainActivity()) {
            backToSplashActivity();
        } else {
            initDialog();

            // Listens only on the app-local broadcast manager; adding the default category lets
            // intents that carry that category still match the filter.
            IntentFilter intentFilter = new IntentFilter("com.lorvelia.android.service.DATA_BROADCAST_ACTION");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mBaseDataPullStateReceiver = new BaseDataPullStateReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(mBaseDataPullStateReceiver, intentFilter);

            IntentFilter languageIntentFilter = new IntentFilter("com.lorvelia.android.util.LANG_BROADCAST_ACTION");
            languageIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Only records the change; recreation waits until onResume, so an activity in the
            // background is not restarted while hidden.
            mLanguageBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mPendingLanguageRefresh = true;
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mLanguageBroadcastReceiver, languageIntentFilter);

            // Runs after setCustomView so the bar's ids can be found.
            initActionBar();
            // Only the home-screen bar has the two logo views, so other bars skip both downloads.
            if (getActionBarRes() == R.layout.view_action_bar_home_screen) {
                // Main logo: a null URL or any exception falls back to the bundled actionbar_logo
                // drawable; network work stays on this thread, and views are touched only through
                // runOnUiThread, guarded by isFinishing.
                new Thread(() -> {
                    HttpURLConnection conn = null;
                    try {
                        String logoUrl = App_Value.getInstance().getTWLogoImageUrl();
                        if (logoUrl == null) {
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, R.drawable.actionbar_logo);
                                    action_bar_logo.setImageDrawable(drawable);
                                }
                            });
                            return;
                        }
                        URL url = new URL(logoUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // Ten-second limits for connecting and for each read; a stalled server
                        // ends in the catch block and its fallback.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.setDoInput(true);
                        conn.connect();
                        try (InputStream is = conn.getInputStream()) {
                            // decodeStream returns null for bytes it cannot decode, and
                            // setImageBitmap(null) then clears the view rather than using the
                            // fallback.
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    action_bar_logo.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                                Drawable drawable = ContextCompat.getDrawable(BaseActivity.this, R.drawable.actionbar_logo);
                                action_bar_logo.setImageDrawable(drawable);
                            }
                        });
                    } finally {
                        // Releases the connection after success or failure; early returns happen
                        // before conn is assigned, so it is still null there.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }).start();
                // Second logo: it is hidden first and shown only when the init flag "logo2" equals
                // "1", a URL exists and the download succeeds; every other path leaves it GONE.
                new Thread(() -> {
                    HttpURLConnection conn = null;
                    try {

                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                        action_bar_logo2.setVisibility(View.GONE);
                            }
                        });
                        // Read before the flag check, so the click target is captured even when
                        // the logo stays hidden.
                        logo2_url = FunctionActivity.getXMLinitData("logo2_url");
                        // The constant-first equals treats a null init value as "not enabled"
                        // instead of throwing.
                        if(!"1".equals(FunctionActivity.getXMLinitData("logo2"))){
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    action_bar_logo2.setVisibility(View.GONE);
                                }
                            });

                            return;
                        }
                        String logo2Url = App_Value.getInstance().getTWLogoImageUrl2();
                        if (logo2Url == null) {
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    action_bar_logo2.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        URL url = new URL(logo2Url);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.setDoInput(true);
                        conn.connect();
                        try (InputStream is = conn.getInputStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    action_bar_logo2.setImageBitmap(bitmap);
                                    action_bar_logo2.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                                action_bar_logo2.setVisibility(View.GONE);
                            }
                        });
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }).start();
            }
        }
    }
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has set its content, so the content
        // frame has children to scan.
        ViewGroup root = findViewById(android.R.id.content);
        applyCommonProperties(root);
    }

    /**
     * Depth-first scan: within one parent, the first child that is one of the four layout types
     * gets fitsSystemWindows and the scan of that parent stops, skipping its later siblings and
     * the matched layout's own children. The return exits only the current recursion level. For
     * example, with content → FrameLayout → LinearLayout, the FrameLayout is not listed, so
     * recursion marks the LinearLayout, and the outer loop then moves on to content's next child.
     */
    protected void applyCommonProperties(ViewGroup parent) {
        if (parent == null) {
            return;
        }

        // If a known layout container is found, configure it and return
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof CoordinatorLayout ||
                    child instanceof RelativeLayout ||
                    child instanceof LinearLayout ||
                    child instanceof ConstraintLayout) {

                // Apply standard properties
                child.setFitsSystemWindows(true);

                return; // stop searching once a known layout is found
            }

            // If not known, recursively search in child ViewGroup
            if (child instanceof ViewGroup) {
                applyCommonProperties((ViewGroup) child);
            }
        }
    }
    /**
     * Looks up every possible bar view; ids that the chosen layout lacks give null, which each
     * setter checks.
     */
    private void initActionBar() {
        action_bar_logo = findViewById(R.id.action_bar_logo);
        action_bar_logo2 = findViewById(R.id.action_bar_logo2);
        mActionBarRightBtn = findViewById(R.id.action_bar_right_btn);
        mActionBarTitleTextView = findViewById(R.id.action_bar_title);
        mActionBarInnerRightBtn = findViewById(R.id.action_bar_inner_right_btn);
        mActionBarRightTextView = findViewById(R.id.action_bar_right_text);
        mActionBarRefreshBtn = findViewById(R.id.action_bar_home_refresh_btn);
		mActionBarFacebookBtn = findViewById(R.id.action_bar_facebook_btn);
		mActionBarWebAccessBtn = findViewById(R.id.action_bar_webaccess);
		mActionBarCmMyRecord = findViewById(R.id.action_bar_cm_record);
        if(mActionBarCmMyRecord != null) {
            try {
                // Appends a fixed suffix to the record label's content description for screen
                // readers, and ignores any exception so that labelling cannot break setup.
                mActionBarCmMyRecord.setContentDescription(mActionBarCmMyRecord.getText() + "按鈕 Button");
            }catch (Exception e){}
        }
    }

    protected String getClassName(){
        // Runtime class of the subclass, e.g. com.lorvelia.android.activity.HomeScreenActivity,
        // not BaseActivity.
        String s = getClass().getName();
        return s;
    }


    /**
     * Not cancelable, so the back key cannot dismiss it; only showLoadingDialog(false) closes it.
     */
    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.dialog_loading));
    }


    /**
     * Tests the concrete subclass with instanceof in order, and the first match wins; unlisted
     * subclasses get the content bar, and the listed Cmol screens get an empty bar.
     */
    private int getActionBarRes(){
        if (this instanceof HomeScreenActivity || this instanceof HelpActivity || this instanceof MoreAppsActivity) {
            return R.layout.view_action_bar_home_screen;
        } else if (this instanceof FunctionIndexActivity
                || this instanceof CmSearchActivity
                || this instanceof CmMyRecordActivity
                || this instanceof CaptureActivity) {
            return R.layout.view_action_bar_cm;
        } else if(this instanceof CmolServiceMenuActivity){
            return R.layout.view_action_bar_cmol_appointment;
        } else if(this instanceof CmolUserManagementActivity
                || this instanceof CmolAppointmentMenuActivity
                || this instanceof CmolLoginActivity
                || this instanceof CmolSearchDoctorActivity
                || this instanceof CmolAppointmentTimetableActivity
                || this instanceof CmolAppointmentConfirmActivity
                || this instanceof CmolAppointmentTimetablePreviewActivity
                || this instanceof CmolVIPActivity
                || this instanceof CmolFinishAppointmentActivity
                || this instanceof CmolMyAppointmentActivity){
            return R.layout.view_action_bar_nothing;
        } else {
            return R.layout.view_action_bar_content;
        }
    }

    /**
     * Hands the intent to another app (mail, video, payment); with no app installed for it,
     * nothing opens.
     */
    protected void startOtherApp(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.e("No app to open " + intent.getData() + ": " + e);
        }
    }

    /**
     * cancel() also fires any cancel listener on the dialog before dismissing it.
     */
    protected void showLoadingDialog(boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }

    /**
     * Can be called while the dialog is showing, and the visible message changes at once.
     */
    protected void updateLoadingDialogText(String text) {
        mProgressDialog.setMessage(text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: when moving between two app screens, the outgoing pause sets false
        // before the incoming resume sets true.
        TwghApp.setAppInForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwghApp.setAppInForeground(true);
        // Recreates the activity by finishing and restarting its own intent, with no transition
        // animation, so layouts and strings reload in the new language; the flag is cleared first
        // so a later resume does not repeat this.
        if (mPendingLanguageRefresh) {
            mPendingLanguageRefresh = false;
            finish();
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The data-pull receiver exists only if the setup branch of onCreate ran, hence the null
        // check.
        if (mBaseDataPullStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBaseDataPullStateReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLanguageBroadcastReceiver);
    }

    /**
     * Static, so it applies to every activity created later in the process and decides whether
     * each one runs setup or relaunches MainActivity.
     */
    public static void setAppOpenFromRootActivity(boolean isAppOpenFromRootActivity){
        sAppOpenFromRootActivity = isAppOpenFromRootActivity;
    }

    public static boolean isAppOpenFromRootActivity(){
        return sAppOpenFromRootActivity;
    }

    private boolean isAtMainActivity() {
        return this instanceof MainActivity;
    }

    private void backToSplashActivity(){
        // Could not find root activity so jump back to splash activity
        AppLog.e("back to splash activity");
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, this one included, so
        // MainActivity becomes the root without this activity calling finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 內部使用的 BroadcastReceiver 子類別，繼承自 {@link DataPullStateReceiver}。
     * 實作抽象方法，將回呼轉發至 {@link BaseActivity#dataPullCompleteSuccess(String)}、
     * {@link BaseActivity#dataPullCompleteFail(String)} 與 {@link BaseActivity#logDataProgress(String, String)}。
     */
    private class BaseDataPullStateReceiver extends DataPullStateReceiver {
        @Override
        protected void completeSuccess(String taskTag) {
            dataPullCompleteSuccess(taskTag);
        }

        @Override
        protected void completeFail(String taskTag, int status) {
            // The status code is dropped, so subclasses receive only the task tag.
            dataPullCompleteFail(taskTag);
        }

        @Override
        protected void logData(String taskTag, String status) {
            logDataProgress(taskTag, status);
        }
    }

    @Override
    public void onClick(View v) {
        if(mDisableActionbarClick){
            return;
        }
        switch (v.getId()) {
            case R.id.action_bar_logo:
                EasyTrackerHelper.trackEvent(this, "TWGH_LOGO","Button Press", null, null);
                // Logs the logo press to analytics before opening the site in the in-app web view.
                openTwghWebSite("https://www.tungwah.org.hk/");
                break;
            case R.id.action_bar_logo2:
                // Uses the address that the second logo thread read from init data.
                openTwghWebSite(logo2_url);
                break;
            case R.id.action_bar_webaccess:
                // Opens the accessibility site in whichever app handles VIEW for that URL.
                Intent webAccessibilityIntent = new Intent(Intent.ACTION_VIEW);
                webAccessibilityIntent.setData(Uri.parse("https://www.web-accessibility.hk/zh-hant/"));
            startActivity(webAccessibilityIntent);
                break;


            case R.id.action_bar_left_button:
                onActionBarLeftBtnClick();
                break;
            case R.id.action_bar_right_btn:
                onActionBarRightBtnClick();
                break;
            case R.id.action_bar_right_cmol_btn:
            {
                // A stored user list with at least one entry opens the profile page, and an empty
                // one opens the membership page; both load in the member web view under the
                // Membership title.
                JSONArray user_list = UserWebConnect.get_user_list(this);
                Intent loginActivity = new Intent(this, memberWebViewActivity.class);
                loginActivity.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.Membership));
                if (user_list.length() > 0)
                    loginActivity.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership_profile_page());
                 else
                    loginActivity.putExtra("EXTRA_WEB_URL", App_Value.getInstance().getURL_Membership());
                 startActivity(loginActivity);
            }
            	break;
            case R.id.action_bar_inner_right_btn:
                OnActionBarInnerRightBtnClick();
                break;
            case R.id.action_bar_right_text:
                onActionBarRightTextClick();
                break;
            case R.id.action_bar_home_refresh_btn:
                onActionBarMoreFuncBtnClick();
                break;
		case R.id.action_bar_facebook_btn:
				openFacebook();
				break;
            case R.id.action_bar_cm_record:
                cmMyRecordClick();
                break;
        }
    }

    private void openTwghWebSite(String url) {
        Intent intent = new Intent(this, BasicWebViewActivity.class);
        intent.putExtra("EXTRA_SCREEN_TITLE", getString(R.string.home_screen_tung_wah_website));
        intent.putExtra("EXTRA_WEB_URL", url);
        startActivity(intent);
    }
    /**
     * Default opens the record screen; subclasses may override it.
     */
    protected void cmMyRecordClick() {
        Intent intent = new Intent(this, CmMyRecordActivity.class);
        startActivity(intent);
    }

    protected void setDisableActionBarClick(boolean disableActionbarClick){
        mDisableActionbarClick = disableActionbarClick;
    }

    /**
     * Empty hook; subclasses that show the Facebook button override it.
     */
    protected void openFacebook() {
    }

    /**
     * Empty hook for the home refresh button.
     */
    protected void onActionBarMoreFuncBtnClick() {
    }

    /**
     * Empty hook for the right-hand text.
     */
    protected void onActionBarRightTextClick() {
    }


    /**
     * When TwghApp.right applied to the title with length 1 returns a single space, the user
     * confirms in a dialog before the activity finishes; any other title finishes at once. Any
     * exception, such as a bar without a title view, also just finishes.
     */
    protected void onActionBarLeftBtnClick() {
		TwghApp app =((TwghApp) getApplication());
		app.getCallby();
		try { //If it is start from activity of "menu" with tittle has " " , prompt exit message
		if( TwghApp.right(mActionBarTitleTextView.getText().toString(), 1).equals(" ") ){
		    new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(R.string.webapp_exitmsg)
		    .setPositiveButton(R.string.cm_yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		           finish();
		        }
		    })
		    .setNegativeButton(R.string.cm_no, null)
		    .show();
			} 
			else 
			{
			finish();
			}
		}
		catch (Exception e)
		{
			finish();
		}
    }

    /**
     * Default right button opens the menu screen.
     */
    protected void onActionBarRightBtnClick() {
    	startActivity(new Intent(this, MenuActivity.class));
    }
    
    /**
     * Empty hook for the inner right button.
     */
    protected void OnActionBarInnerRightBtnClick() {
    }
    
    protected void setActionBarTitle(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    /**
     * Does nothing when the current bar has no title view.
     */
    protected void setActionBarTitle(String string) {
    	if (mActionBarTitleTextView != null) {
    		mActionBarTitleTextView.setText(string);
    	}
    }

    /**
     * This and the other visibility setters use GONE, so a hidden view gives up its layout space.
     */
    protected void setActionBarRefreshBtnVisible(boolean isVisible) {
        if (mActionBarRefreshBtn != null) {
            mActionBarRefreshBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

	protected void setActionBarFacebookBtnVisible(boolean isVisible) {
        if (mActionBarFacebookBtn != null) {
            mActionBarFacebookBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
    protected void setActionBarRightBtnVisible(boolean isVisible) {
        if (mActionBarRightBtn != null) {
            mActionBarRightBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setActionBarRightBtnImgRes(int iconRes) {
        if (mActionBarRightBtn != null) {
            mActionBarRightBtn.setImageResource(iconRes);
        }
    }
    
    protected void setActionBarInnerRightBtnImgRes(int iconRes) {
        if (mActionBarInnerRightBtn != null) {
        	mActionBarInnerRightBtn.setImageResource(iconRes);
        }
    }

    /**
     * Sets the drawable level; for a level-list drawable this picks the item whose range covers
     * the level.
     */
    protected void setActionBarInnerRightBtnImgLevel(int level) {
        if (mActionBarInnerRightBtn != null) {
        	mActionBarInnerRightBtn.setImageLevel(level);
        }
    }

    protected void setActionBarTitleVisible(boolean isVisible) {
        if (mActionBarTitleTextView != null) {
        	mActionBarTitleTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setActionbarInnerRightBtnVisible(boolean isVisible){
        if(mActionBarInnerRightBtn != null){
        	mActionBarInnerRightBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setActionBarRightTextVisible(boolean isVisible) {
        if (mActionBarRightTextView != null) {
		    mActionBarRightTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setActionBarRightTextContent(int contentRes) {
        setActionBarRightTextContent(getString(contentRes));
    }

    protected void setActionBarRightTextContent(String content) {
        if (mActionBarRightTextView != null) {
        	mActionBarRightTextView.setText(content);
        }
    }

    /**
     * Receives progress from the data-pull receiver; empty by default.
     */
    protected void logDataProgress(String dataType, String string) {
        // For override
    }

    /**
     * Default only logs at debug level; subclasses override it to react to the finished task tag.
     */
    protected void dataPullCompleteSuccess(String dataType) {
        AppLog.d("data pull complete success");
    }

    /**
     * Default only logs an error; the receiver's status code is not passed on.
     */
    protected void dataPullCompleteFail(String dataType) {
        AppLog.e("data pull complete failed");
    }
}
