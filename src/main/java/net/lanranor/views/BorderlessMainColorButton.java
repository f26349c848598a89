/*
 * A flat button whose colors come from the static colors on AppgradeApplication, read once in init
 * when the button is built, so a later change to those colors does not reach an existing button.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.lanranor.AppgradeApplication;

/**
 * A flat button filled with the event's main color, pressed color while touched, with its text in
 * the main text color.
 */
public class BorderlessMainColorButton extends AppCompatButton {

    public BorderlessMainColorButton(Context context) {
        super(context);
        init();
    }

    public BorderlessMainColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderlessMainColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry goes first because the empty state set after it matches every state; a
        // radius of 0 gives square corners.
        background.addState(new int[]{android.R.attr.state_pressed},
                EventColors.roundRect(AppgradeApplication.pressedColor, 0));
        background.addState(new int[]{}, EventColors.roundRect(AppgradeApplication.mainColor, 0));
        setBackground(background);
        setTextColor(AppgradeApplication.mainTextColor);
        setAllCaps(false);
    }
}
