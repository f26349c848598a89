/*
 * Shows a login-required dialog with a custom title that only its buttons can close. The positive
 * button switches the activity to the login screen, and the negative button cancels the dialog.
 * Both buttons are colored with the app's section color.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.views.ColoredTextView;

public class DialogUtils {

  public static void showLoginDialog(final BaseActivity activity) {

    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogTitle = inflater.inflate(R.layout.required_login_custom_title, null);

    ((ColoredTextView) dialogTitle.findViewById(R.id.login_title)).setText(ResourceManager.getString(R.string.login_title));

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setCustomTitle(dialogTitle);

    builder.setTitle(ResourceManager.getString(R.string.login_required_title));
    builder.setMessage(ResourceManager.getString(R.string.login_required_description));


    // Not cancelable, so pressing back or tapping outside does not close the dialog.
    builder.setCancelable(false);
    builder.setPositiveButton(ResourceManager.getString(R.string.login_open_button), (dialog, which) -> {
        activity.switchContent(ListFragmentManager.INSTANCE.open("login", "login"));
    });
    builder.setNegativeButton(ResourceManager.getString(R.string.cancel), (dialog, id) -> dialog.cancel());

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    // getButton returns the buttons only after show has built the dialog, which is why the section
    // color is applied at this point.
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppgradeApplication.listSectionColor);
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppgradeApplication.listSectionColor);
  }
}
