/*
 * Wraps DrawerLayout by overriding three framework callbacks: both touch handlers turn an
 * IllegalArgumentException into a plain false, and onMeasure hands the parent class exact size
 * specs.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that survives the two known faults of the platform one: a touch event whose
 * pointer index is out of range (multi-touch while a drawer is dragged), and being measured
 * without an exact size.
 */
public class DrawerLayoutFixed extends DrawerLayout {

    public DrawerLayoutFixed(Context context) {
        super(context);
    }

    public DrawerLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false when the event fails means the drawer does not intercept it, so the
            // event goes on to the children instead of crashing the app.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Here false reports the event as unhandled, so the touch stream is left to the
            // parent.
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // DrawerLayout throws unless measured exactly, which a wrap_content parent can break.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        // Both specs keep their size and only change mode, e.g. AT_MOST 1080 becomes EXACTLY 1080,
        // so the layout takes all the space it is offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
