package com.lorvelia.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands or collapses a list row's footer by sliding its bottom margin. A hidden footer has
 * bottomMargin = -height (and is GONE); the animation shows it and brings the margin to 0. A
 * shown footer (margin 0) is slid back to -height and set GONE at the end.
 */
public class CmListAnimation extends Animation {

    private static final int DURATION = 300;

    private View mFooter;
    private ViewGroup.MarginLayoutParams mLayoutParams;
    private int mMarginStart;
    private int mMarginEnd;
    private boolean mHideAtEnd;
    /**
     * The end step runs once, even if the final frame is applied more than once.
     */
    private boolean mEnded = false;

    public CmListAnimation(View footer) {
        setDuration(DURATION);
        mFooter = footer;
        mLayoutParams = (ViewGroup.MarginLayoutParams) footer.getLayoutParams();

        // Only a footer that is on screen with no negative margin counts as open.
        mHideAtEnd = footer.getVisibility() == View.VISIBLE && mLayoutParams.bottomMargin == 0;
        // A closed footer starts from its current negative margin and slides to 0.
        mMarginStart = mLayoutParams.bottomMargin;
        if (mHideAtEnd) {
            // Before the first layout, getHeight() is 0, so the measured height is used. If both
            // are 0, the footer does not slide.
            int height = footer.getHeight() > 0 ? footer.getHeight() : footer.getMeasuredHeight();
            mMarginEnd = -height;
        } else {
            mMarginEnd = 0;
        }

        // Made visible first, so an opening footer is drawn while its margin slides.
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            // Example from -120 to 0: at half time the margin is -60.
            mLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            // Changing the margin alone does not move the view; the new layout does.
            mFooter.requestLayout();
        } else if (!mEnded) {
            mLayoutParams.bottomMargin = mMarginEnd;
            mFooter.requestLayout();
            if (mHideAtEnd) {
                // GONE removes the closed footer from layout entirely.
                mFooter.setVisibility(View.GONE);
            }
            mEnded = true;
        }
    }
}
