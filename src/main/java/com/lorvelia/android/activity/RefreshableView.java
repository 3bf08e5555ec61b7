/*
 * A vertical LinearLayout whose first child is a header it builds itself and hides above the
 * content with a negative top margin. dispatchTouchEvent watches every gesture before the children
 * see it; once a downward pull begins, it takes the gesture from the content and sets the header's
 * margin from the finger distance. mStatus records which phase the pull is in, and updateHeader
 * turns it into the header's spinner and text. A release past the threshold runs the listener on a
 * new thread, and finishRefreshing posts the header's return to the UI thread. Both sides read and
 * write the same per-id preference key.
 */
package com.lorvelia.android.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelia.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh container. It wraps the screen's list: when the list is at its top, pulling down
 * shows a header (built here in code); releasing it far enough calls
 * {@link PullToRefreshListener#onRefresh()} on a background thread, so the listener may block.
 * {@link #finishRefreshing()} hides the header again and may be called from any thread.
 * The id given with the listener keys the "last refreshed" time kept in SharedPreferences, so
 * screens with different ids keep separate times.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        /**
         * Runs off the UI thread; it must end with a call to finishRefreshing().
         */
        void onRefresh();
    }

    /**
     * The preference key is UPDATED_AT followed by mId, so id 3 reads and writes "updated_at3".
     */
    private static final String PREF_NAME = "RefreshableView";
    private static final String UPDATED_AT = "updated_at";

    /**
     * mStatus holds one of these four values, and the view starts in STATUS_REFRESH_FINISHED,
     * which is its idle state.
     */
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;

    private static final int SCROLL_DURATION = 250;

    private PullToRefreshListener mListener;
    /**
     * Stays at -1 until setOnRefreshListener runs, so the first refreshUpdatedAt call in
     * initHeader reads the key "updated_at-1".
     */
    private int mId = -1;

    private LinearLayout mHeader;
    private ProgressBar mProgressBar;
    private TextView mDescription;
    private TextView mUpdateAt;
    /**
     * The header is hidden when its top margin equals -mHeaderHeight and fully shown when the
     * margin is 0.
     */
    private int mHeaderHeight;

    private int mStatus = STATUS_REFRESH_FINISHED;
    /**
     * Raw screen Y where the gesture went down; it is reset when a pull starts, so the pull is
     * measured from that point.
     */
    private float mYDown;
    /**
     * True only while this view owns the current gesture; each ACTION_DOWN clears it.
     */
    private boolean mPulling;
    private int mTouchSlop;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A move must go further than this platform distance before it counts as a pull, so a tap
        // or a small jitter does not open the header.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initHeader(context);
    }

    private void initHeader(Context context) {
        // 10dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeader.setPadding(padding, padding, padding, padding);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        mHeader.addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDescription = new TextView(context);
        mDescription.setGravity(Gravity.CENTER);
        mDescription.setText(R.string.refresh_pull_down);
        mHeader.addView(mDescription, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mUpdateAt = new TextView(context);
        mUpdateAt.setGravity(Gravity.CENTER);
        mUpdateAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeader.addView(mUpdateAt, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshUpdatedAt();

        // The header is measured once; its height is how far it hides above the content.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeader.getMeasuredHeight();

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative margin places the whole header above the view's top edge, out of sight.
        params.topMargin = -mHeaderHeight;
        addView(mHeader, 0, params);
    }

    /**
     * Registers the listener. The id selects the stored "last refreshed" time for this screen.
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
        refreshUpdatedAt();
    }

    /**
     * Ends the refresh: stores the time and slides the header away. Safe from any thread.
     */
    public void finishRefreshing() {
        // The time is stored on the calling thread before the post, so the header shows it when
        // updateHeader runs. apply() writes to disk asynchronously.
        getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
        // The view's fields and widgets are touched only on the UI thread, which is why the work
        // is posted even when this is called from the refresh thread.
        post(new Runnable() {
            @Override
            public void run() {
                mStatus = STATUS_REFRESH_FINISHED;
                updateHeader();
                scrollHeaderTo(-mHeaderHeight);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because they do not move when the header's margin
                // shifts the content under the finger.
                mYDown = event.getRawY();
                mPulling = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                float distance = event.getRawY() - mYDown;
                if (!mPulling) {
                    // A pull starts only downwards, with the content at its top and no refresh
                    // running.
                    if (distance > mTouchSlop && mStatus != STATUS_REFRESHING && !canContentScrollUp()) {
                        mPulling = true;
                        mYDown = event.getRawY();
                        distance = 0;
                        // The list stops tracking this gesture.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        break;
                    }
                }
                // Half the finger distance, so the header follows with some resistance.
                int topMargin = Math.max(-mHeaderHeight, (int) (distance / 2) - mHeaderHeight);
                setHeaderTopMargin(topMargin);
                mStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                updateHeader();
                // The move is consumed here, so the children do not scroll during a pull.
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture this view never took over falls through to the children unchanged.
                if (mPulling) {
                    mPulling = false;
                    if (mStatus == STATUS_RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        mStatus = STATUS_REFRESH_FINISHED;
                        // Slides the header back to hidden from wherever the finger left it.
                        scrollHeaderTo(-mHeaderHeight);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRefreshing() {
        mStatus = STATUS_REFRESHING;
        updateHeader();
        // A margin of 0 keeps the full header, with its spinner, on screen while the refresh runs.
        scrollHeaderTo(0);
        // Copied to a final local, so the thread keeps the listener that was set when the refresh
        // started.
        final PullToRefreshListener listener = mListener;
        if (listener == null) {
            // Without a listener, the refresh ends at once; this still stores the time and hides
            // the header.
            finishRefreshing();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onRefresh();
            }
        }, "RefreshableView-" + mId).start();
    }

    /**
     * True when a scrollable view inside the content is not at its top.
     */
    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header is a child too and is skipped, so only the content decides.
            if (child != mHeader && canScrollUp(child)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        // A hidden subtree cannot be scrolled by the user, so it never blocks a pull.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // -1 asks whether the view can scroll toward its top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // The check recurses into groups, so a list nested inside a plain layout still blocks the
        // pull while it is scrolled down.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setHeaderTopMargin(int topMargin) {
        // The cast holds because the header was added with LinearLayout.LayoutParams;
        // setLayoutParams triggers a new layout.
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.topMargin = topMargin;
        mHeader.setLayoutParams(params);
    }

    private void scrollHeaderTo(int target) {
        // The animation starts from the current margin, so it continues smoothly from wherever the
        // drag or an earlier animation left the header.
        int from = ((LayoutParams) mHeader.getLayoutParams()).topMargin;
        ValueAnimator animator = ValueAnimator.ofInt(from, target);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderTopMargin((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void updateHeader() {
        switch (mStatus) {
            case STATUS_PULL_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mDescription.setText(R.string.refresh_pull_down);
                break;
            case STATUS_RELEASE_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mDescription.setText(R.string.refresh_release);
                break;
            case STATUS_REFRESHING:
                mProgressBar.setVisibility(View.VISIBLE);
                mDescription.setText(R.string.refresh_refreshing);
                break;
            // STATUS_REFRESH_FINISHED falls here and shows the same text as the pull state.
            default:
                mProgressBar.setVisibility(View.GONE);
                mDescription.setText(R.string.refresh_pull_down);
                break;
        }
        refreshUpdatedAt();
    }

    private void refreshUpdatedAt() {
        // -1 is returned when no refresh has been stored for this id.
        long lastUpdate = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(UPDATED_AT + mId, -1);
        // Any value of 0 or below is shown as never updated.
        if (lastUpdate <= 0) {
            mUpdateAt.setText(R.string.refresh_not_updated);
        } else {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(lastUpdate));
            mUpdateAt.setText(getResources().getString(R.string.refresh_updated_at, time));
        }
    }
}
