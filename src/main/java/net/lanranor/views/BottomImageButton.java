/*
 * An image button styled in init from every constructor: a state list for the pressed shade, a
 * color filter for the icon and an alpha that setEnabled keeps in step with the enabled state.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import net.lanranor.AppgradeApplication;

/**
 * An icon button for the bottom bars of the web view and the floor plan: no fill, the icon in the
 * main text color, a light shade while pressed and faded while disabled.
 */
public class BottomImageButton extends AppCompatImageButton {

    public BottomImageButton(Context context) {
        super(context);
        init();
    }

    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StateListDrawable background = new StateListDrawable();
        // Alpha 60 of 255 is about 24% white; this pressed entry must come before the empty state
        // set, which matches every state.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.argb(60, 255, 255, 255)));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);
        // ImageView.setColorFilter with only a color uses SRC_ATOP, so every visible pixel of the
        // icon becomes the main text color and only its shape remains.
        setColorFilter(AppgradeApplication.mainTextColor);
        // A button that is already disabled when built starts at 30% opacity too.
        setAlpha(isEnabled() ? 1f : 0.3f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }
}
