/*
 * Draws a help overlay in a few steps. Once a mask has been requested and layout has finished, the
 * view renders its own image into an alpha-only bitmap and then drops the image. On each later
 * draw it paints that alpha bitmap through a paint whose shader supplies the colors. The shader
 * comes from a caller's bitmap or from one background shader shared by all instances. drawMask and
 * the global-layout callback can arrive in either order; each path calls setupMask, and a flag
 * lets setup run only once per view.
 */
package com.lorvelia.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.lorvelia.android.R;
import com.lorvelia.android.util.ScreenHelper;

/**
 * A mask view. The mask is drawn as an alpha bitmap filled by a bitmap shader.
 */
public class MaskView extends ImageView {
	/**
	 * Shared by all instances and created lazily on the first drawMask(Activity) call, so every
	 * view uses the same multiply filter.
	 */
	private static ColorFilter sColorFilter;
	/**
	 * Shared by all instances; once it is set, setupMaskViewShader no longer rebuilds it, so a
	 * later window background is ignored unless setBgShader is called again.
	 */
	private static Shader sBgShader;
	private final Paint mPaint = new Paint();
	private Bitmap mMask;
	private Bitmap mTargetBitmap;
	private ColorFilter mColorFilter;
	private boolean mViewLayoutFinish;
	private boolean mMaskSetupFinish;
	private boolean mMaskRequested;
	private Activity mActivity;

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			return;
		}

		if (mMask != null) {
			// Drawing an ALPHA_8 bitmap with a shader paint fills its opaque pixels with the
			// shader's colors, passed through any color filter set on mPaint.
			canvas.drawBitmap(mMask, 0, 0, mPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mViewLayoutFinish = true;
				if (!mMaskSetupFinish && mMaskRequested) {
					setupMask();
				}
			}
		});
	}

	public void clear() {
		if (mMask != null) {
			mMask.recycle();
			mMask = null;
		}
		// The setup flag stays set after clear, so a later drawMask on this view does not rebuild
		// the mask.
		mActivity = null;
	}

	public void drawMask(Activity activityContext) {
		mActivity = activityContext;
		if (sColorFilter == null) {
			sColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.help_mask),
					PorterDuff.Mode.MULTIPLY);
		}

		drawMask(null, sColorFilter);
	}

	/**
	 * Initialize the mask.
	 *
	 * @param targetBitmap Bitmap used for the mask shader; if null, the shared background shader is used
	 * @param colorFilter Color filter applied to the mask paint, may be null
	 */
	public void drawMask(Bitmap targetBitmap, ColorFilter colorFilter) {
		mTargetBitmap = targetBitmap;
		mColorFilter = colorFilter;
		mMaskRequested = true;

		if (mViewLayoutFinish) {
			setupMask();
		}
	}

	private void setupMask() {
		if (mMaskSetupFinish) {
			return;
		}

		// Set before the work so the layout callback cannot start a second setup; if the view is
		// zero-sized at this point, mMask stays null and no later layout retries it.
		mMaskSetupFinish = true;

		// Must run before createShader, which reads sBgShader when no target bitmap was given.
		setupMaskViewShader();

		if (mColorFilter != null) {
			mPaint.setColorFilter(mColorFilter);
		}

		createShader();

		mMask = convertToAlphaMask(this);
	}

	private void createShader() {
		Shader shader;

		if (mTargetBitmap == null) {
			shader = sBgShader;
		} else {
			shader = createShader(mTargetBitmap);
		}

		mPaint.setShader(shader);
	}

	private static Shader createShader(Bitmap img) {
		return new BitmapShader(img, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}

	private static Bitmap convertToAlphaMask(View b) {
		int w = b.getWidth();
		int h = b.getHeight();

		if (w == 0 || h == 0) {
			return null;
		}

		// ALPHA_8 keeps only coverage, so the image's colors are dropped and only its transparency
		// shape remains.
		Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(maskBitmap);
		// mMask is still null here, so onDraw adds nothing and only the view's own image and
		// background are captured.
		b.draw(c);

		// Release the background resource, we only need the bitmap mask.
		if (b instanceof ImageView) {
			((ImageView) b).setImageBitmap(null);
		}

		return maskBitmap;
	}

	public static void setBgShader(Bitmap bitmap) {
		sBgShader = createShader(bitmap);
	}

	/**
	 * Make sure to set sBgShader before mask is drawn
	 */
	private void setupMaskViewShader() {
		if (mActivity != null && sBgShader == null) {
			Drawable background = mActivity.getWindow().getDecorView().getBackground();
			// The capture covers 90% of the screen width and 50% of its height, e.g. 972 x 960 on
			// a 1080 x 1920 screen; RGB_565 stores no alpha.
			Bitmap backgroundBitmap = Bitmap.createBitmap((int) (ScreenHelper.getScreenWidth() * 0.9f),
					(int) (ScreenHelper.getScreenHeight() * 0.5f), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(backgroundBitmap);
			background.draw(c);
			setBgShader(backgroundBitmap);
		}
	}
}
