/*
 * Shows a yes/no AlertDialog each time show is called. On yes, it passes
 * ReportFragment.Companion.newInstance(mEntity) to the activity's switchContent; on no, it only
 * closes. The activity and entity are fixed at construction, so one instance can be shown
 * repeatedly for the same item.
 */
package net.lanranor.appgrade.report;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Entity;
import net.lanranor.util.ResourceManager;

/**
 * Asks whether an item should be reported and, if so, opens the report form with the item's
 * entity as mode and its id as link.
 */
public class ReportDialog {

    private final BaseActivity mActivity;
    private final Entity mEntity;

    public ReportDialog(BaseActivity activity, Entity entity) {
        mActivity = activity;
        mEntity = entity;
    }

    public void show() {
        // A new builder is made per call, so each show creates a separate dialog and no handle to
        // it is kept.
        new AlertDialog.Builder(mActivity)
                .setTitle(ResourceManager.getString(R.string.report_dialog_title))
                .setMessage(ResourceManager.getString(R.string.report_dialog_message))
                .setPositiveButton(ResourceManager.getString(R.string.yes),
                        (dialog, which) -> mActivity.switchContent(ReportFragment.Companion.newInstance(mEntity)))
                .setNegativeButton(ResourceManager.getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
