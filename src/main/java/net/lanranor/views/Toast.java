/*
 * Wraps a platform toast with a custom view: makeText builds a centered TextView on a rounded
 * main-color box, sets it as the toast's view and returns the wrapper, whose show passes straight
 * through.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * A toast drawn in the event's colors: the message in the main text color on a rounded box of the
 * main color.
 */
public class Toast {

    /**
     * The platform durations under local names, passed through unchanged.
     */
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private final android.widget.Toast mToast;

    private Toast(android.widget.Toast toast) {
        mToast = toast;
    }

    /**
     * The colors are read from AppgradeApplication on each call, so every new toast uses the
     * current ones; the corner radius is 8 dp and the padding 12 dp, e.g. 24 and 36 px at density
     * 3.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(AppgradeApplication.mainColor);
        background.setCornerRadius(8 * density);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(AppgradeApplication.mainTextColor);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(background);
        int padding = (int) (12 * density);
        textView.setPadding(padding, padding, padding, padding);

        // The platform toast is created with the text, and its view is then replaced by the styled
        // one.
        android.widget.Toast toast = android.widget.Toast.makeText(context, text, duration);
        toast.setView(textView);
        return new Toast(toast);
    }

    public void show() {
        mToast.show();
    }
}
