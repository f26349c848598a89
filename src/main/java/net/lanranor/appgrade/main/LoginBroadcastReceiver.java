/*
 * Broadcast receiver bound to one MainActivity that rebuilds that activity's main menu and options
 * menu on every broadcast it gets.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user logged in or out: the right drawer (name, picture, tabs) and the menu are rebuilt, and
 * the action bar avatar is redrawn.
 */
public class LoginBroadcastReceiver extends BroadcastReceiver
{
    private final MainActivity mActivity;

    public LoginBroadcastReceiver(MainActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mActivity.reconfigureMainMenu();
        // Invalidating the options menu makes the activity create it again, which redraws the
        // items that depend on the login state.
        mActivity.supportInvalidateOptionsMenu();
    }
}
