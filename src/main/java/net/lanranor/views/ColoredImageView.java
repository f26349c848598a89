/*
 * An image view that tints its image with EventColors.accent from every constructor and lowers its
 * opacity to 40% whenever setEnabled(false) is called.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose images are tinted with the event's main color; a disabled view is
 * shown faded.
 */
public class ColoredImageView extends AppCompatImageView {

    public ColoredImageView(Context context) {
        super(context);
        init();
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The tint is set once here; MULTIPLY scales each channel by the accent's, e.g. a grey pixel
     * of 128 under a red channel of 200 ends at about 100, while white turns fully into the accent
     * and black stays black.
     */
    private void init() {
        // Multiplying keeps light and dark parts of an image apart, so on and off icons stay
        // distinct.
        setColorFilter(EventColors.accent(), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
