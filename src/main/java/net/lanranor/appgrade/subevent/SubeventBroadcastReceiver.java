/*
 * Waits for two distinct broadcast actions and acts once both have arrived, in either order. Each
 * onReceive sets one of two flags from the intent action. The first call that finds both flags set
 * unregisters the receiver from the activity's LocalBroadcastManager, dismisses the progress
 * dialog and calls the listener's onLoaded.
 */
package net.lanranor.appgrade.subevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.SubeventBroadcastListener;

/**
 * Registered by SubeventManager for "config_broadcast" and "menu_broadcast" while a subevent's
 * config and menu load. Once both have arrived it closes the progress dialog, unregisters itself
 * and runs the listener.
 */
public class SubeventBroadcastReceiver extends BroadcastReceiver {

    private final MainActivity mActivity;
    private final SubeventBroadcastListener mListener;
    /**
     * Both flags only ever go from false to true; a repeat of the same action before the other one
     * arrives changes nothing.
     */
    private boolean mConfigLoaded;
    private boolean mMenuLoaded;

    public SubeventBroadcastReceiver(MainActivity activity, SubeventBroadcastListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("config_broadcast".equals(intent.getAction())) {
            mConfigLoaded = true;
        } else if (MainActivity.MENU_BROADCAST.equals(intent.getAction())) {
            mMenuLoaded = true;
        }

        if (mConfigLoaded && mMenuLoaded) {
            // Unregistering comes first, so no later broadcast reaches this instance and onLoaded
            // cannot be called again through it.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this);
            mActivity.dismissProgressDialog();
            mListener.onLoaded();
        }
    }
}
