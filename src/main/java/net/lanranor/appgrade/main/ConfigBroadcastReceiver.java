/*
 * Broadcast receiver that MainActivity registers with itself as the target; each broadcast
 * refreshes the app-wide configuration and then the activity's theme and menu.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * The event's config was stored: colours and timezone are reloaded and the theme applied again.
 */
public class ConfigBroadcastReceiver extends BroadcastReceiver
{
    private final MainActivity mActivity;

    public ConfigBroadcastReceiver(MainActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The app-wide reload comes first, so updateTheme and the rebuilt menu read the new
        // values.
        AppgradeApplication.reconfigure();
        mActivity.updateTheme();
        mActivity.supportInvalidateOptionsMenu();
    }
}
