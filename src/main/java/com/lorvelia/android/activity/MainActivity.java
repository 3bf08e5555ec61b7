/*
 * Runs the launch splash screen: it plays a short start sequence, checks the server's app version,
 * syncs stored custom menu items and update data, measures the home banner, then opens
 * HomeScreenActivity. Two independent paths must both finish before leaving. The animation path
 * (mStartAnimationRunnable, mBlurTaskRunnable, BlurSplashScreenTask) sets mAnimationCompleted, and
 * the data path sets mDataPullCompleted. The data path is a chain: version check,
 * LOADER_CUSTOM_ITEM, a CHECK_FAV_ITEM request when items exist, the UPDATE_DATA request,
 * LOADER_BANNER, then the banner image download. Each branch ends in goToHomeScreenIfNecessary,
 * and network failures fall back to cached data or to a dialog that finishes the activity.
 */
package com.lorvelia.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.api.model.CheckAndroidVer;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.data.provider.TwghProvider;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.ui.AnimatedImageView;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.NetworkHelper;
import com.lorvelia.android.util.ScreenHelper;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implements LoaderCallbacks so both cursor loaders report back here; request results arrive
 * through the base class's dataPullCompleteSuccess and dataPullCompleteFail, keyed by the REQUEST_
 * tags below.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set only when the server version is newer. While it is true the data chain is never started,
     * so the home screen is not opened and the update dialog is the only way forward.
     */
    private boolean mNeedUpdate = false;

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread; onDestroy removes the pending ones.
     */
    private Handler mHandler = new Handler();

    /**
     * Reveals the loading layout and starts the sequence; initView posts it after ANI_DELAY
     * milliseconds.
     */
    private Runnable mStartAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.main_loading_layout).setVisibility(View.VISIBLE);
            startAnimation();
        }
    };

    /**
     * Builds a fresh task on each run because an AsyncTask instance can execute only once; the
     * reference is kept so onDestroy can cancel it.
     */
    private Runnable mBlurTaskRunnable = new Runnable() {
        @Override
        public void run() {
            mBlurSplashScreenTask = new BlurSplashScreenTask();
            mBlurSplashScreenTask.execute();
        }
    };

    /**
     * One shared instance, so a single removeCallbacks in onDestroy drops every pending post of
     * it.
     */
    private Runnable mGoToHomeRunnable = new Runnable() {
        @Override
        public void run() {
            goToHomeScreenIfNecessary();
        }
    };

    /**
     * The two gates read by allPrepareTaskDone. The data chain sets the first and
     * BlurSplashScreenTask the second, and neither is ever reset to false.
     */
    private boolean mDataPullCompleted;
    private boolean mAnimationCompleted;

    private int mBgRes;

    private int mLineRes;
    private int mEngRes;
    private int mChiRes;

    /**
     * Keeps HomeScreenActivity from being opened twice when both paths call
     * goToHomeScreenIfNecessary.
     */
    private boolean mOpeningHomeScreen;


    private ImageView mBgImageView;
    private ImageView mEnImageView;
    private ImageView mLineImageView;
    private ImageView mChiImageView;
    private AnimatedImageView mRibbonImageView;
    private AnimationDrawable mRibbonAniDrawable;
    private int mRibbonAniDuration;
    private ImageView mBlurImageView;
    private View mWhiteLayer;
    private ImageView mTopLogoImageView;
    private ImageView mBottomLogoImageView;

    private BlurSplashScreenTask mBlurSplashScreenTask;
    private Runnable mRibbonAnimationRunnable;

    /**
     * Held so onDestroy can cancel an in-flight banner download before its listener runs.
     */
    private Request mImageRequest;

    /**
     * Loader ids; onLoadFinished dispatches on them, and restartLoader and destroyLoader refer to
     * the same values.
     */
    private static final int LOADER_BANNER = 0;
    private static final int LOADER_CUSTOM_ITEM = 1;


    private static final int LINE_ANI_DURATION = 1;
    private static final int TEXT_ANI_DURATION = 1;
    private static final int BLUR_DURATION = 1;
    /**
     * Delay in milliseconds before mStartAnimationRunnable runs.
     */
    private static final int ANI_DELAY = 1;
    private static final int RIBBON_DELAY = 1;
    /**
     * Delay in milliseconds for mGoToHomeRunnable; zero still defers it to a later pass of the
     * message queue.
     */
    private static final int GO_TO_HOME_DELAY = 0;



    /**
     * Tag passed with an ApiDataPullTask; the base class hands the same string back to the
     * completion callbacks, which compare it with equals.
     */
    private final static String REQUEST_UPDATE_DATA = "MainActivity.REQUEST_UPDATE_DATA";

    private final static String REQUEST_CHECK_FAV_ITEM = "MainActivity.REQUEST_CHECK_FAV_ITEM";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TwghProvider provider = new TwghProvider();
        // Clears the stored article detail records on every launch, before the layout is set.
        provider.deleteAllArticleDetailListRecords(this);

        setContentView(R.layout.activity_main);

        setAppOpenFromRootActivity(true);
        initView();

        // enable webview debugging if app is run it debug env
        WebView.setWebContentsDebuggingEnabled(App_Value.getEnv().equals("D"));
    }

    /**
     * Caches the views and sets the text and ribbon images to alpha 0 so the sequence starts from
     * hidden. It then starts three independent jobs: the delayed start sequence, the version
     * check, and Firebase token registration.
     */
    private void initView() {
        mBgImageView = (ImageView) findViewById(R.id.main_bg);

        mEnImageView = (ImageView) findViewById(R.id.main_en_img);
        mEnImageView.setAlpha(0f);

        mLineImageView = (ImageView) findViewById(R.id.main_line_img);
        mLineImageView.setAlpha(0f);

        mChiImageView = (ImageView) findViewById(R.id.main_chi_img);
        mChiImageView.setAlpha(0f);

        mRibbonImageView = (AnimatedImageView) findViewById(R.id.main_ribbon_img);
        mRibbonImageView.setAlpha(0f);

        // The cast requires the ribbon view's drawable in the layout to be an AnimationDrawable;
        // any other drawable throws ClassCastException here.
        mRibbonAniDrawable = (AnimationDrawable) mRibbonImageView.getDrawable();

        mBlurImageView = (ImageView) findViewById(R.id.main_blur_img);
        mWhiteLayer = findViewById(R.id.main_white_layer);

        mTopLogoImageView = (ImageView) findViewById(R.id.main_top_logo);
        mBottomLogoImageView = (ImageView) findViewById(R.id.main_bottom_logo);

        mHandler.postDelayed(mStartAnimationRunnable, ANI_DELAY);


        // Starts the data chain; everything from the loaders to the banner download follows from
        // this request's callbacks.
        checkAppVersion();

        // 初始化Firebase
        if (FirebaseApp.getApps(this).isEmpty()) {
            // If initialization throws, initView returns early and no token is requested; the
            // start sequence and version check are already under way, so launch continues.
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception e) {
                Log.e("Firebase", "Error initializing Firebase: " + e.getMessage());
                return;
            }
        }
        
        try {
            // The token arrives asynchronously. On success it is stored through App_Value and sent
            // to the backend; on failure it is only logged, and neither outcome touches the splash
            // gates.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("FCM", "Fetching FCM registration token failed",
                                task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    App_Value.getInstance().setpushToken(token);

                    sendRegistrationIdToBackend(token);

                    Log.i("FCM_token", token);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("FCM", "Error getting FCM token", e);
                }
            });
        } catch (Exception e) {
            Log.e("FCM", "Error requesting FCM token: " + e.getMessage());
        }
    }

    private void sendRegistrationIdToBackend(String token) {
        // Builds positional parameters (action name, token, platform) in a builder sized from
        // REG_DEVICE_TOKEN's parameter count.
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.REG_DEVICE_TOKEN.getParamCount());
        builder.add("regDeviceToken").add(token).add("android");
        TwghApi.get().postJsonObjectRequest(TwghApi.Apis.REG_DEVICE_TOKEN, builder.create(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Registration counts as successful only when isSuccess and payload are both true;
                // a missing or non-boolean key throws inside the try and leaves success false.
                // Example: {"isSuccess":true,"payload":false} logs nothing.
                boolean success = false;
                try {
                    success = response.getBoolean("isSuccess");
                    if (success) {
                        success = response.getBoolean("payload");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (success) {
                    AppLog.i("gcm registration succeed");
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so registration never holds up launch.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ribbon view and drops every pending runnable, request and task, so none of
        // them runs against the destroyed activity.
        mRibbonImageView.clear();
        mHandler.removeCallbacks(mStartAnimationRunnable);
        mHandler.removeCallbacks(mBlurTaskRunnable);
        mHandler.removeCallbacks(mGoToHomeRunnable);
        if (mImageRequest != null) {
            mImageRequest.cancel();
        }
        if (mRibbonAnimationRunnable != null) {
            mHandler.removeCallbacks(mRibbonAnimationRunnable);
        }
        if (mBlurSplashScreenTask != null) {
            // cancel(true) also means onPostExecute is not called, so a destroyed splash never
            // sets the animation flag or posts the go-home runnable.
            mBlurSplashScreenTask.cancel(true);
        }
    }

    /**
     * Set once the version check ends in any outcome other than a required update;
     * BlurSplashScreenTask reads it, and it stays false while an update is required.
     */
    private boolean mVersionCheckCompleted = false;

    /**
     * Fetches the server's version as raw bytes and parses it with Gson into CheckAndroidVer.
     * Every outcome except a required update restarts LOADER_CUSTOM_ITEM, which starts the data
     * chain; a required update shows the update dialog instead.
     */
    private void checkAppVersion() {
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.CHECK_ANDROID_VER.getParamCount());
        builder.add("checkAndroidVer");
        TwghApi.get().postByteRequest(TwghApi.Apis.CHECK_ANDROID_VER, builder.create(), new Response.Listener<byte []>() {
            @Override
            public void onResponse(byte [] response) {
                // Decoded with the platform default charset.
                String jsonString = new String(response);
                Gson gson = new Gson();
                CheckAndroidVer result = gson.fromJson(jsonString, CheckAndroidVer.class);

                if (result.isSuccess) {
                    String curVer_G = result.payload;

                    String curVer_L;
                    try {
                        PackageManager pm = MainActivity.this.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(MainActivity.this.getPackageName(), 0);
                        curVer_L = info.versionName;
                    } catch (Exception e) {
                        // If the installed version name cannot be read, the comparison is skipped
                        // so launch goes on.
                        e.printStackTrace();
                        // 当无法获取版本时标记为版本检查完成，让应用继续进行
                        mVersionCheckCompleted = true;
                        getSupportLoaderManager().restartLoader(LOADER_CUSTOM_ITEM, null, MainActivity.this);
                        return;
                    }

                    // Versions are compared as decimal numbers: server "2.1" against installed
                    // "2.0" gives 2.1 > 2.0 and requires an update, while "1.10" reads as 1.1. A
                    // server value of exactly "0.99" never requires an update.
                    if (Float.parseFloat(curVer_G) > Float.parseFloat(curVer_L)
                            && !curVer_G.equals("0.99")) {
                        mNeedUpdate = true;
                    }

                    if (mNeedUpdate) {
                        // 确保在UI线程中执行Dialog的显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVersionUpdateDialog();
                            }
                        });
                    } else {
                        // The custom item loader's result decides whether CHECK_FAV_ITEM or
                        // UPDATE_DATA is requested next.
                        getSupportLoaderManager().restartLoader(LOADER_CUSTOM_ITEM, null, MainActivity.this);
                        // 版本检查完成
                        mVersionCheckCompleted = true;
                    }
                } else {
                    // API调用失败时也标记为完成
                    getSupportLoaderManager().restartLoader(LOADER_CUSTOM_ITEM, null, MainActivity.this);
                    mVersionCheckCompleted = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // API请求失败时也标记为完成
                getSupportLoaderManager().restartLoader(LOADER_CUSTOM_ITEM, null, MainActivity.this);
                mVersionCheckCompleted = true;
            }
        });
    }

    /**
     * Only posts the blur runnable; the sequence ends in BlurSplashScreenTask.onPostExecute.
     */
    private void startAnimation() {
        mHandler.post(mBlurTaskRunnable);
    }

    /****************************************************************************************************
     * go to home screen
     ****************************************************************************************************/

    private void openHomeScreen() {
        AppLog.d("open home screen");
        // Forwards the autoopen flag from the launching intent, false when absent, and finishes so
        // Back from the home screen does not return to the splash.
        boolean autoopen = getIntent().getBooleanExtra("autoopen", false);

        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.putExtra("autoopen", autoopen);
        startActivity(intent);
        finish();
    }

    /**
     * Requests UPDATE_DATA when a network is available; otherwise handleNoNetworkData decides from
     * cached data. Two reachability checks run first, and each failing check shows a maintenance
     * dialog whose OK button finishes the activity.
     */
    private void pullUpdateData() {
        if (NetworkHelper.isNetworkAvailable(this)) {
            AppLog.d("pull network data");

            Boolean checkURLExists = NetworkHelper.checkIfURLExists(App_Value.getInstance().getURL_Init());
            if (checkURLExists) {
                AppLog.e("checkURLExists:" + checkURLExists);
            } else {
                AppLog.e("checkURLExists:" + checkURLExists);
                DialogHelper.showAlertDialog(MainActivity.this, getString(R.string.dialog_maintenance_desc), R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            // Only when this second check passes is the UPDATE_DATA task queued, with parameters
            // action name, "0" and platform; its result returns under REQUEST_UPDATE_DATA.
            Boolean check = NetworkHelper.checkIfURLExists(App_Value.address("https://mobile.intranet.example/mobileapp/public_html/"));
            if (check) {
                AppLog.e("checkURLExists:" + check);
                NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.UPDATE_DATA.getParamCount());
                builder.add("updateData").add("0").add("android");

                ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.UPDATE_DATA, builder.create(), REQUEST_UPDATE_DATA, null));
            } else {
                AppLog.e("checkURLExists:" + check);
                DialogHelper.showAlertDialog(MainActivity.this, getString(R.string.dialog_maintenance_desc), R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

        } else {
            handleNoNetworkData();
        }
    }

    /**
     * Serializes the stored custom menu items into one JSON object and sends it as CHECK_FAV_ITEM.
     * With a null cursor, no rows, or an exception while building, itemData stays empty and the
     * chain moves straight to pullUpdateData.
     */
    private void checkCustomItemData(Cursor cursor) {
        AppLog.d("checkCustomItemData");
        String itemData = "";
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    final JSONStringer jsonArray[] = new JSONStringer[cursor.getCount()];
                    int count = 0;

                    // To use JSONStringer
                    JSONStringer json = new JSONStringer();
                    json.object();

                    cursor.moveToFirst();
                    do {
                        // Keys are numbered from one in cursor order. Example: rows (5, "3") and
                        // (8, "1") produce
                        // {"u1":{"id":"5","type":"menu"},"u2":{"id":"8","type":"article"}}.
                        String itemName = "u" + (++count);
                        String type = "",
                                id = cursor.getString(CustomItemQuery.PROJECTION_COL_MENU_ID);

                        JSONObject jsonMenuObject = new JSONObject();

                        jsonMenuObject.put("id", cursor.getString(CustomItemQuery.PROJECTION_COL_MENU_ID));

                        // Menu type "3" maps to menu and every other value to article; a null type
                        // throws here, and because itemData is assigned only after the loop, the
                        // catch leaves it empty.
                        if (cursor.getString(CustomItemQuery.PROJECTION_COL_MENU_TYPE).equals("3")) {
                            type = "menu";
                        } else {
                            type = "article";
                        }

                        jsonMenuObject.put("type", type);


                        jsonArray[count-1] = new JSONStringer().object().key("id").value(id).key("type").value(type)
                                .endObject();
                        AppLog.e("itemname: " + itemName);
                        json.key(itemName).object().key("id").value(id).key("type").value(type)
                                .endObject();

                    } while (cursor.moveToNext());



                    json.endObject();
                    itemData = json.toString();
                    AppLog.e(itemData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both branches reach pullUpdateData: directly here, or from dataPullCompleteSuccess once
        // CHECK_FAV_ITEM succeeds.
        if (TextUtils.isEmpty(itemData)) {
            pullUpdateData();
        } else {
            NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.CHECK_FAV_ITEM.getParamCount());
            builder.add("checkFavItem").add(itemData);

            ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.CHECK_FAV_ITEM, builder.create(), REQUEST_CHECK_FAV_ITEM, null));

        }

    }

    @Override
    protected void dataPullCompleteSuccess(String tag) {
        super.dataPullCompleteSuccess(tag);
        if (tag.equals(REQUEST_UPDATE_DATA)) {
            getSupportLoaderManager().restartLoader(LOADER_BANNER, null, this);
        } else if (tag.equals(REQUEST_CHECK_FAV_ITEM)) {
            pullUpdateData();
        }
    }

    @Override
    protected void dataPullCompleteFail(String tag) {
        // Failure of either request ends in handleNoNetworkData, which proceeds only if earlier
        // data is cached.
        super.dataPullCompleteFail(tag);
        if (tag.equals(REQUEST_UPDATE_DATA) || tag.equals(REQUEST_CHECK_FAV_ITEM)) {
            handleNoNetworkData();
        }
    }

    private boolean allPrepareTaskDone() {
        return mDataPullCompleted && mAnimationCompleted;
    }

    /**
     * Called from both paths and acts only once both gates are set. Example: if the animation
     * finishes first, its call does nothing, and the later data callback opens home.
     */
    private void goToHomeScreenIfNecessary() {
        if (mOpeningHomeScreen) {
            return;
        }

        if (allPrepareTaskDone()) {
                    mOpeningHomeScreen = true;
                    openHomeScreen();
        }
    }

    /**
     * Offers no retry; OK finishes the activity.
     */
    private void showNoNetworkDialog() {
        DialogHelper.showAlertDialog(MainActivity.this, getString(R.string.dialog_no_network_desc), R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Launch continues offline only when a previous update stamp and a saved banner height both
     * exist; a height of 0 means none was ever stored. Otherwise the no-network dialog ends the
     * launch.
     */
    private void handleNoNetworkData() {
        String lastUpdateData = AppPref.getLastUpdateDataStamp();
        int screenHeight = AppPref.getHomeScreenBannerHeight();

        if (TextUtils.isEmpty(lastUpdateData) || screenHeight == 0) {
            showNoNetworkDialog();
        } else {
            mDataPullCompleted = true;
            goToHomeScreenIfNecessary();
        }
    }

    /****************************************************************************************************
     * banner height
     ****************************************************************************************************/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Banner rows are sorted by _ID so onLoadFinished measures the lowest-id banner; custom
        // items keep the provider's default order. An unknown id returns null.
        CursorLoader result = null;
        switch (id) {
            case LOADER_BANNER:
                result = new CursorLoader(this, TwghContent.ScrollableBannerInfoRecord.CONTENT_URI, BannerQuery.PROJECTION, null, null, TwghContent.ScrollableBannerInfoRecord.Columns._ID.getName());
                break;

            case LOADER_CUSTOM_ITEM:
                result = new CursorLoader(this, TwghContent.CustomMainMenuListRecord.CONTENT_URI, CustomItemQuery.PROJECTION, null, null, null);
                break;

        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first banner's image is fetched at screen size only to learn its proportions; the
        // bitmap is not kept.
        int loaderId = loader.getId();
        if (loaderId == LOADER_BANNER) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String url = TwghApi.getImageUrl(cursor.getString(BannerQuery.PROJECTION_COL_BANNER_LINK));
                mImageRequest = TwghApi.get().sendImageRequest(url, ScreenHelper.getScreenWidth(),
                        ScreenHelper.getScreenHeight(), new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // The height the banner needs when scaled to full screen width.
                                // Example: width 1080 and a 540 by 300 bitmap give 1080 / 540 =
                                // 2.0, times 300 = 600.
                                int bannerHeight = (int) (((float) ScreenHelper.getScreenWidth() / response.getWidth()) * response.getHeight());
                                AppPref.setHomeScreenBannerHeight(bannerHeight);

                                mDataPullCompleted = true;
                                goToHomeScreenIfNecessary();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On download failure, a previously saved height lets launch go
                                // on; with none stored, the no-network dialog ends it.
                                int bannerHeight = AppPref.getHomeScreenBannerHeight();
                                if (bannerHeight != 0) {
                                    mDataPullCompleted = true;
                                    goToHomeScreenIfNecessary();
                                } else {
                                    showNoNetworkDialog();
                                }
                            }
                        });
            } else {
                // No banners are stored, so there is nothing to measure and the data chain counts
                // as finished.
                mDataPullCompleted = true;
                goToHomeScreenIfNecessary();
            }
        } else if (loaderId == LOADER_CUSTOM_ITEM) {

            // The cursor is read in full before destroyLoader, which releases it and stops further
            // callbacks, so later changes to the table do not rerun the check.
            checkCustomItemData(cursor);

            getSupportLoaderManager().destroyLoader(LOADER_CUSTOM_ITEM);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Column indexes must follow the order of PROJECTION; CustomItemQuery keeps the same rule.
     */
    private interface BannerQuery {
        String[] PROJECTION = {
                TwghContent.ScrollableBannerInfoRecord.Columns.SCROLLABLE_BANNER_LINK.getName(),
        };

        int PROJECTION_COL_BANNER_LINK = 0;
    }

    private interface CustomItemQuery {
        String[] PROJECTION = {
                TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName(),
                TwghContent.CustomMainMenuListRecord.Columns.MENU_TYPE.getName(),
        };

        int PROJECTION_COL_MENU_ID = 0;
        int PROJECTION_COL_MENU_TYPE = 1;
    }

    /**
     * Does no background work; onPostExecute runs on the UI thread after the empty background pass
     * and marks the animation path finished.
     */
    private class BlurSplashScreenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        Bitmap mmBlurImage;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Hides both logo images.
            mTopLogoImageView.setAlpha(0f);
            mBottomLogoImageView.setAlpha(0f);

            // The go-home runnable is posted here, but goToHomeScreenIfNecessary still waits for
            // mDataPullCompleted, which is never set while an update is required.
            mAnimationCompleted = true;
            if (!mNeedUpdate && mVersionCheckCompleted) {
                mHandler.postDelayed(mGoToHomeRunnable, GO_TO_HOME_DELAY);
            }
            mHandler.postDelayed(mGoToHomeRunnable, GO_TO_HOME_DELAY);

        }
    }

    /**
     * On OK, opens this package's store listing through the market: scheme, or the Play Store web
     * page when no app handles that intent, then finishes after 3000 ms. If showing the dialog
     * throws, the web page is opened directly with the same delayed finish. A failure to start
     * either activity finishes at once.
     */
    private void showVersionUpdateDialog() {
        try {
            DialogHelper.showAlertDialog(MainActivity.this,
                    getString(R.string.main_version_update),
                    R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // 尝试打开Google Play商店
                                String appPackageName = getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                // FLAG_ACTIVITY_NEW_TASK starts the store in its own task,
                                // separate from this app's task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                
                                // 检查是否可以解析intent
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    // 如果无法打开Google Play商店，打开网页版Google Play
                                    intent = new Intent(Intent.ACTION_VIEW, 
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                
                                // 延迟关闭应用
                                final Handler handler = new Handler();
                                // The finish runs 3000 ms later through a new Handler on the
                                // current thread's looper.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 3000); // 延迟3秒
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("MainActivity", "Error opening Play Store: " + e.getMessage());
                                // 关闭应用如果无法打开应用商店
                                finish();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MainActivity", "Error showing dialog: " + e.getMessage());
            // 如果对话框显示失败，直接尝试打开Google Play
            try {
                String appPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                
                // 延迟关闭应用
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
            }
        }
    }

}
