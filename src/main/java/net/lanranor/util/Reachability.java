/*
 * Reports whether the device has a connected network; a missing connectivity service, or no active
 * network, counts as offline.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

public class Reachability {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppgradeApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // isConnected only means a link is up; it does not tell whether a server can be reached.
        return networkInfo != null && networkInfo.isConnected();
    }
}
