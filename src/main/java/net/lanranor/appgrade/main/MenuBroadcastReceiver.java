/*
 * Broadcast receiver bound to one MainActivity; on each menu broadcast it closes the progress
 * dialog and then either switches the activity to the new event or refreshes its menu.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * A menu was stored: a pending event switch (waiting for the new event's menu) completes,
 * otherwise the drawer menu is rebuilt.
 */
public class MenuBroadcastReceiver extends BroadcastReceiver
{
    private final MainActivity mActivity;

    public MenuBroadcastReceiver(MainActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The dialog is closed on both paths, so a dialog left open during an event switch ends
        // here.
        mActivity.dismissProgressDialog();

        // A slug that differs from the activity's own means the activity still shows the previous
        // event. The current slug must be non-null, since equals is called on it.
        if (!AppgradeApplication.getCurrentEventSlug().equals(mActivity.getEventSlug()))
        {
            mActivity.changeEvent();
        }
        else
        {
            mActivity.updateMenu();
        }
    }
}
