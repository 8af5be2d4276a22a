/*
 * A ViewPager that can be told to ignore touch, so only code moves its pages. It also swaps in a
 * Scroller that scales how long page moves last. The constructor puts that Scroller in place
 * through reflection and reuses the pager's own interpolator. If reflection fails, the pager keeps
 * its default Scroller, scroller stays null, and setScrollDurationFactor does nothing.
 */
package com.quarotra.orthodox.liturgy.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose swiping can be turned off and whose page moves can be slowed down.
 */
public class MyViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private ScrollerCustomDuration scroller;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager keeps its Scroller in a private field and offers no setter for it.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // sInterpolator is a static field, so it is read with a null instance.
            scroller = new ScrollerCustomDuration(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * Multiplies the duration of page moves started from code.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, both touch handlers return false. Swipes are then neither consumed
        // nor intercepted, and they reach the page's children.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    private static class ScrollerCustomDuration extends Scroller {
        private double factor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: with factor 3, a 250 ms move becomes 750 ms. The product is cut to an int,
            // and a factor of 1 leaves every duration unchanged.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
