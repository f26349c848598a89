/*
 * Applies the event's main and pressed colors to the library's floating action button.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import net.lanranor.AppgradeApplication;

/**
 * A getbase floating action button in the event's main color, its pressed color while touched.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the super constructor, so these colors replace whatever it applied; they are read
     * from AppgradeApplication only once, when the button is built.
     */
    private void init() {
        setColorNormal(AppgradeApplication.mainColor);
        setColorPressed(AppgradeApplication.pressedColor);
    }
}
