package com.lorvelia.android.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose drawable is a frame animation (an animation-list). clear() is called when the
 * owner is destroyed so the frames are not kept alive by the view.
 */
public class AnimatedImageView extends ImageView {

    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops a running frame animation and drops the drawable.
     */
    public void clear() {
        Drawable drawable = getDrawable();
        // The frames are stopped before the drawable is released.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        if (drawable != null) {
            // Without this, the drawable keeps a reference back to this view.
            drawable.setCallback(null);
        }
        setImageDrawable(null);
    }
}
