/*
 * A custom view that draws a row of dots for a ViewPager. setViewPager hooks a page listener whose
 * only job is to invalidate, so onDraw reads the current item again and redraws; setRadius also
 * invalidates. Radius and spacing are in pixels, as the canvas uses them.
 */
package com.garvedor.vlanew.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per pager page, centred, the current page filled and the others outlined.
 */
public class CirclePageIndicatorLockScreen extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 5;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing before adding keeps the listener registered only once when the same pager is
        // set again.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or adapter nothing is drawn; an adapter with 0 pages also draws nothing,
        // because the loop never runs.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Centres are three radii apart, which leaves one radius of space between neighbouring
        // dots.
        float gap = radius * 3;
        // x is the centre of the first dot. With width 100, radius 5 and 3 pages, the gap is 15
        // and x is (100 - 30) / 2 = 35, so the dots sit at 35, 50 and 65 around the middle.
        float x = (getWidth() - gap * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
