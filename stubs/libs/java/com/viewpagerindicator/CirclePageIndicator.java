/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (Central serves only an apklib built on
 * the old support ViewPager): draws one circle per page of an androidx ViewPager's adapter and
 * fills the current one, following the pager through a page-change listener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library's indicator, this one ignores touches, so tapping or dragging it never turns
 * the pager, and it saves no state across recreation.
 */
public class CirclePageIndicator extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean snap;
    private ViewPager viewPager;
    private int currentPage;
    private int snapPage;
    private float pageOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private int measuredCount = -1;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPage = position;
            pageOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPage = position;
                snapPage = position;
                pageOffset = 0;
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View: the library reads radius, colours, snap and more from them,
     * while here the values start fixed and only the setters change them.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(1 * density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // The library installs itself with setOnPageChangeListener as the pager's single listener,
        // while this adds a listener beside any others.
        viewPager.addOnPageChangeListener(pageListener);
        currentPage = snapPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    /** Moves the bound pager to the page and shows it as current. */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        snapPage = item;
        pageOffset = 0;
        if (pageCount() != measuredCount) {
            requestLayout();
        }
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 3;
        float strokeWidth = strokePaint.getStrokeWidth();
        float rowWidth = (count - 1) * spacing + 2 * radius;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float innerWidth = getWidth() - left - getPaddingRight();
        float innerHeight = getHeight() - top - getPaddingBottom();
        float firstX = left + (innerWidth - rowWidth) / 2 + radius;
        float centerY = top + innerHeight / 2;

        // a page circle is drawn slightly smaller when it has an outline, so the outline fits
        float pageRadius = strokeWidth > 0 ? radius - strokeWidth / 2 : radius;
        for (int i = 0; i < count; i++) {
            float x = firstX + i * spacing;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, centerY, pageRadius, pagePaint);
            }
            if (pageRadius != radius) {
                canvas.drawCircle(x, centerY, pageRadius, strokePaint);
            }
        }

        // Nothing clamps the page to the count here; the library, finding the current page at or
        // past the count, moves to the last page and skips drawing.
        int page = snap ? snapPage : currentPage;
        float offset = snap ? 0 : pageOffset;
        float fillX = firstX + (page + offset) * spacing;
        canvas.drawCircle(fillX, centerY, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        measuredCount = count;
        float strokeWidth = strokePaint.getStrokeWidth();
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * radius + strokeWidth);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokeWidth);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }
}
