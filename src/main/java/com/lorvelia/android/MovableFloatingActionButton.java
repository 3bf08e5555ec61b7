/*
 * A button that the user drags inside its parent through its own touch listener. ACTION_DOWN
 * stores where the finger landed and how far the view sits from it. Each ACTION_MOVE places the
 * view at the finger plus that offset, kept inside the parent. ACTION_UP turns a short movement
 * into performClick().
 */
package com.lorvelia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

/**
 * Floating button that the user can drag around inside its parent. A touch that moves less than
 * the touch slop counts as a click and goes to the click listener; a drag only moves the button.
 */
public class MovableFloatingActionButton extends ImageButton implements View.OnTouchListener {

    /**
     * Screen coordinates of the finger at ACTION_DOWN. ACTION_UP measures the total movement from
     * these to decide between click and drag.
     */
    private float mDownRawX, mDownRawY;
    /**
     * Offset of the view from the finger, so the button keeps the point where it was grabbed. With
     * the view at x=100 and the finger at raw 340, mDX is -240; the finger at 400 then gives
     * x=160.
     */
    private float mDX, mDY;
    /**
     * Density-scaled distance in pixels that a finger may move and still count as a tap.
     */
    private int mTouchSlop;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = motionEvent.getRawX();
                mDownRawY = motionEvent.getRawY();
                mDX = view.getX() - mDownRawX;
                mDY = view.getY() - mDownRawY;
                return true;

            case MotionEvent.ACTION_MOVE: {
                View parent = (View) view.getParent();
                if (parent == null) {
                    return true;
                }
                // The button is kept fully inside its parent.
                float newX = motionEvent.getRawX() + mDX;
                float newY = motionEvent.getRawY() + mDY;
                // Limits the position to 0..parent width minus view width. With a 1080 parent and
                // a 150 view, 1000 becomes 930. When the parent is narrower than the view, the
                // result is 0.
                newX = Math.max(0, Math.min(parent.getWidth() - view.getWidth(), newX));
                newY = Math.max(0, Math.min(parent.getHeight() - view.getHeight(), newY));
                // A zero-length animation moves the view at once, so the button follows the finger
                // without lag.
                view.animate().x(newX).y(newY).setDuration(0).start();
                return true;
            }

            case MotionEvent.ACTION_UP: {
                float upDX = motionEvent.getRawX() - mDownRawX;
                float upDY = motionEvent.getRawY() - mDownRawY;
                // Both axes must stay strictly under the slop. With a slop of 24, a move of 10 by
                // 30 is a drag.
                if (Math.abs(upDX) < mTouchSlop && Math.abs(upDY) < mTouchSlop) {
                    return performClick();
                }
                // A drag: consumed, no click.
                return true;
            }

            // Other actions, ACTION_CANCEL among them, are not consumed, and the button stays
            // where the last move put it.
            default:
                return false;
        }
    }
}
