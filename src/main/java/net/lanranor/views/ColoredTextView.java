/*
 * A text view that keeps its compound drawables tinted to its text color: the text-color setter
 * and both intrinsic-bounds drawable setters reapply the tint, so the result is the same whichever
 * is called first. init sets the accent color through the overridden setter, and setEnabled keeps
 * the opacity at DISABLED_ALPHA while disabled.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the event's main color, with its compound drawables tinted to the
 * text color; a disabled view is shown faded.
 */
public class ColoredTextView extends AppCompatTextView {

    /**
     * Opacity while disabled, shared by init and setEnabled.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    public ColoredTextView(Context context) {
        super(context);
        init();
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTextColor(EventColors.accent());
        setAlpha(isEnabled() ? 1f : DISABLED_ALPHA);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        tintDrawables(color);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // New drawables arrive untinted, so they get the current text color at once.
        tintDrawables(getCurrentTextColor());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        tintDrawables(getCurrentTextColor());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    /**
     * getCompoundDrawables gives four slots, left, top, right and bottom, with null where none is
     * set; mutate gives this view its own copy of the drawable's state, so the filter does not
     * spread to other views that share the same resource.
     */
    private void tintDrawables(int color) {
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
