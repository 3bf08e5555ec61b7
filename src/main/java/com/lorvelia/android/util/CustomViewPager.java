/*
 * Pages through its adapter automatically on a timer and can block user swiping. A Handler
 * runnable advances one page every mCircularDuration ms. When it lands on the last page, it
 * schedules a second runnable that jumps back to page 0 without animation one scroll duration
 * later. Meanwhile onPageScrolled keeps mCurrentPos in step with user scrolls and restarts the
 * timer. A scroller set by reflection makes every page scroll last SCROLL_DURATION, which the
 * jump-back delay relies on, and cycling begins only after startCircular is called.
 */
package com.lorvelia.android.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    /**
     * Milliseconds between automatic advances when startCircular() is called without an argument.
     */
    private static final int DEFAULT_CIRCULAR_DURATION = 4000;
    /**
     * Length of every page scroll in ms; it is also the delay before the jump back to page 0, so
     * the jump follows the finished animation.
     */
    private static final int SCROLL_DURATION = 1000;

    private Handler mHandler = new Handler();
    /**
     * Index the timer treats as current; each onPageScrolled callback overwrites it, and it is
     * reset to 0 once the last page is reached.
     */
    private int mCurrentPos;
    private boolean mAllowSwipe = true;
    private int mCircularDuration;
    /**
     * True only between startCircular and stopCircular; it decides whether onPageScrolled
     * reschedules the advance.
     */
    private boolean mCircularRunning;

    private Runnable mChangePosRunnable = new Runnable() {
        public void run() {
            // Make sure the adapter has been set
            if (getAdapter() == null) {
                mHandler.removeCallbacks(mChangePosRunnable);
                return;
            }

            // Example with 4 pages: from 2 the next page is 3, which equals count - 1, so the
            // back-to-first jump is posted and mCurrentPos returns to 0. From 3 the increment
            // gives 4, which wraps to 0.
            int nextPos = ++mCurrentPos;
            if (nextPos >= getAdapter().getCount()) {
                nextPos = mCurrentPos = 0;
            }
            setCurrentItem(nextPos, true);

            if (mCurrentPos == getAdapter().getCount() - 1) {
                mHandler.postDelayed(mBackToFirstRunnable, SCROLL_DURATION);
                mCurrentPos = 0;
            }

            // Removing first keeps at most one pending advance queued.
            mHandler.removeCallbacks(mChangePosRunnable);
            mHandler.postDelayed(mChangePosRunnable, mCircularDuration);
        }
    };

    private Runnable mBackToFirstRunnable = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(mBackToFirstRunnable);
            setCurrentItem(0, false);
        }
    };

    public CustomViewPager(Context context) {
        super(context);
        setCustomScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomScroller();
    }

    public void setAllowSwipe(boolean enabled) {
        this.mAllowSwipe = enabled;
    }

    public void startCircular(int duration) {
        mCircularDuration = duration;
        // Clears any queued advance so a restart never runs two timers; mCircularRunning is set
        // afterwards because stopCircular clears it.
        stopCircular();
        mCircularRunning = true;
        mHandler.postDelayed(mChangePosRunnable, mCircularDuration);
    }

    public void startCircular() {
        startCircular(DEFAULT_CIRCULAR_DURATION);
    }

    public void stopCircular() {
        mCircularRunning = false;
        mHandler.removeCallbacks(mChangePosRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off, the event is consumed without scrolling the pages.
        if (mAllowSwipe) return super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to child views instead of letting the pager claim a drag.
        if (mAllowSwipe) return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mChangePosRunnable);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        mCurrentPos = position;

        // Additional setting for circular viewpager
        if (getAdapter() != null && mCurrentPos == getAdapter().getCount() - 1) {
            // Reaching the last page during a scroll snaps straight back to page 0 without
            // animation.
            mCurrentPos = 0;
            setCurrentItem(mCurrentPos, false);
        }

        // Any scroll, user or automatic, restarts the full wait before the next advance.
        mHandler.removeCallbacks(mChangePosRunnable);
        if (mCircularRunning) {
            mHandler.postDelayed(mChangePosRunnable, mCircularDuration);
        }
    }

    private void setCustomScroller() {
        try {
            // Change scroller speed
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            // Replaces ViewPager's private mScroller by reflection; on failure the stack trace is
            // printed and the default scroller remains.
            mField.setAccessible(true);
            CustomScroller mScroller = new CustomScroller(getContext());
            mField.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CustomScroller extends Scroller {

        public CustomScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every scroll lasts SCROLL_DURATION.
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }
    }
}
