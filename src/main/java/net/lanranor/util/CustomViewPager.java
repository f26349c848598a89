/*
 * Lets a screen hold the pager on its current page by switching off its touch handling.
 * setPagingEnabled sets a single flag, and both touch methods read it on every event.
 */
package net.lanranor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off; pages can then still be changed
 * through the tabs.
 */
public class CustomViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, this returns false without calling super, so drags are not consumed
        // and the page does not move.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here also leaves touches to the child views, so the content inside the
        // page still responds while swiping is off.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
