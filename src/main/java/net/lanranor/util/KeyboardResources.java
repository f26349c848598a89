/*
 * Shows and hides the soft keyboard for an activity through InputMethodManager. Both methods do
 * nothing for a null activity or when the service is unavailable.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardResources {

    /**
     * Hides the soft keyboard of the activity's window; a null activity is ignored.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's window token is used; it still identifies the
            // activity's window.
            view = activity.getWindow().getDecorView();
        }
        if (manager != null) {
            // Flags of 0 hide the keyboard whether it was opened implicitly or explicitly.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the view that has the focus in the activity.
     */
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (manager != null) {
            if (view != null) {
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Without a focused view there is no target to show the keyboard for, so it is
                // toggled instead; if it was already open, this closes it.
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }
}
