/*
 * Shows a help overlay drawn over a snapshot image read from the app cache directory, with three
 * mask views placed once their sizes are known. The screen closes itself as if back were pressed
 * when a handler-posted timeout fires or when the touch view is clicked. onDestroy removes the
 * pending timeout so it cannot run after the activity is gone.
 */
package com.lorvelia.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorvelia.android.R;
import com.lorvelia.android.ui.MaskView;
import com.lorvelia.android.util.ScreenHelper;

import java.io.File;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds (eight seconds) before the help screen closes on its own.
     */
    private static final int SCREEN_TIME_OUT = 8000;

    private Handler mHandler = new Handler();
    private MaskView mMenuMaskView;
    private MaskView mMoreAppsMarkView;
    private MaskView mRefreshMarkView;
    private ImageView mHelpImageView;
    /**
     * Closes the screen exactly as a back press would.
     */
    private Runnable mScreenTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();

    }

    private void initView() {
        mHelpImageView = (ImageView) findViewById(R.id.help_img);
        // The listener removes itself first so it runs on the first layout only. Negative top
        // padding equal to the notification bar height shifts the snapshot up; for example a 72 px
        // bar gives padding -72.
        mHelpImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHelpImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int topPadding = -ScreenHelper.getNotificationBarHeight(HelpActivity.this);
                mHelpImageView.setPadding(0, topPadding, 0, 0);
            }
        });
        // Loads home_snap.jpg from the cache directory through a file URI.
        Picasso.with(this)
                .load("file://" + getCacheDir() + File.separator + "home_snap.jpg").into(mHelpImageView);

        mMenuMaskView = (MaskView) findViewById(R.id.help_menu_maskview);
        mMoreAppsMarkView = (MaskView) findViewById(R.id.help_more_apps_maskview);
        mRefreshMarkView = (MaskView) findViewById(R.id.help_refresh_maskview);


        // After its first layout, each mask is moved up by a third of its height and right by a
        // third of its width, then drawn and shown; for example a 90x60 mask gets translationX 30
        // and translationY -20.
        mMenuMaskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMenuMaskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mMenuMaskView.setTranslationY((int) (-mMenuMaskView.getHeight() / 3f));
                mMenuMaskView.setTranslationX((int) (mMenuMaskView.getWidth() / 3f));

                mMenuMaskView.drawMask(HelpActivity.this);
                mMenuMaskView.setVisibility(View.VISIBLE);
            }
        });


        // Same one-shot placement as the menu mask, applied to the more-apps mask.
        mMoreAppsMarkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMoreAppsMarkView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mMoreAppsMarkView.setTranslationY((int) (-mMoreAppsMarkView.getHeight() / 3f));
                mMoreAppsMarkView.setTranslationX((int) (mMoreAppsMarkView.getWidth() / 3f));

                mMoreAppsMarkView.drawMask(HelpActivity.this);
                mMoreAppsMarkView.setVisibility(View.VISIBLE);
            }
        });

        // Same one-shot placement again, for the refresh mask.
        mRefreshMarkView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener
                () {
            @Override
            public void onGlobalLayout() {
                mRefreshMarkView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mRefreshMarkView.setTranslationY((int) (-mRefreshMarkView.getHeight() / 3f));
                mRefreshMarkView.setTranslationX((int) (mRefreshMarkView.getWidth() / 3f));

                mRefreshMarkView.drawMask(HelpActivity.this);
                mRefreshMarkView.setVisibility(View.VISIBLE);
            }
        });

        // Scheduled once per creation; the runnable closes the screen after the timeout.
        mHandler.postDelayed(mScreenTimeoutRunnable, SCREEN_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps onBackPressed from being called on a destroyed
        // activity.
        mHandler.removeCallbacks(mScreenTimeoutRunnable);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the touch view closes the help screen early; control then falls into
            // default, which only breaks.
            case R.id.help_touch_view:
                onBackPressed();
            default:
                break;
        }
    }
}
