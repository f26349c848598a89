/*
 * A filled button whose background is a three-state list of rounded rectangles in the event's
 * colors, built once in init from every constructor.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.lanranor.AppgradeApplication;

/**
 * A filled button in the event's button color: darker while pressed, grey while disabled, with
 * black or white text, whichever reads better on the fill.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        init();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4 dp in pixels, e.g. 8 px at density 2.
        float radius = getResources().getDisplayMetrics().density * 4;
        StateListDrawable background = new StateListDrawable();
        // Entries are tried in order and the first match wins, so a disabled button stays grey
        // even while pressed, and the empty set at the end catches every other state.
        background.addState(new int[]{-android.R.attr.state_enabled},
                EventColors.roundRect(AppgradeApplication.disabledColor, radius));
        background.addState(new int[]{android.R.attr.state_pressed},
                EventColors.roundRect(AppgradeApplication.pressedColor, radius));
        background.addState(new int[]{}, EventColors.roundRect(AppgradeApplication.buttonColor, radius));
        setBackground(background);
        // The text color is picked for the normal fill only and stays the same over the pressed
        // and disabled fills.
        setTextColor(EventColors.readableOn(AppgradeApplication.buttonColor));
        setAllCaps(false);
    }

}
