/*
 * Shows a one-time dialog that explains a feature, and records in the app event's preferences that
 * it was seen, so later calls return at once. The check and the dialog run in a task posted to the
 * feature's button, so the dialog appears only if the button is really visible when the task runs.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * One-time hints that introduce a feature the first time its button is shown.
 */
public class Onboarding {

    /**
     * Set to true once the hint has been shown; nothing in this class sets it back.
     */
    private static final String LEAD_SHOWN = "onboarding_lead_shown";

    /**
     * Explains the lead capture button once per install: the hidden view is shown behind the hint
     * while it is open, and the hint stays until it is confirmed.
     */
    public static void lead(final Activity activity, final View hiddenView, View fabButton) {
        // Kept in the preferences file named after the app event, so the flag holds for every
        // event within the app.
        final SharedPreferences preferences = AppgradeApplication.getContext()
                .getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
        if (activity == null || preferences.getBoolean(LEAD_SHOWN, false)) {
            return;
        }
        // Waits until the button is on screen, so the hint follows the screen that shows it.
        fabButton.post(() -> {
            // By the time the posted task runs, the activity may be closing or the button hidden;
            // the hint is then skipped without setting the flag, so it can show on a later call.
            if (activity.isFinishing() || fabButton.getVisibility() != View.VISIBLE) {
                return;
            }
            // The flag is set before the dialog opens, so a dialog lost to rotation or to the
            // process ending is not shown again.
            preferences.edit().putBoolean(LEAD_SHOWN, true).apply();
            if (hiddenView != null) {
                hiddenView.setVisibility(View.VISIBLE);
            }
            // The null positive listener just dismisses the dialog; that, like any other way of
            // closing it, runs the dismiss listener, which hides hiddenView again.
            new AlertDialog.Builder(activity)
                    .setTitle(ResourceManager.getString(R.string.onboarding_lead_title))
                    .setMessage(ResourceManager.getString(R.string.onboarding_lead_description))
                    .setPositiveButton(ResourceManager.getString(R.string.onboarding_lead_button), null)
                    .setOnDismissListener(dialog -> {
                        if (hiddenView != null) {
                            hiddenView.setVisibility(View.GONE);
                        }
                    })
                    .show();
        });
    }
}
