/*
 * Reports whether the device currently has a connected network by asking the Android connectivity
 * service for its active network.
 */
package io.keen.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.keen.client.java.KeenNetworkStatusHandler;

/**
 * Keeps only the application context, so it holds no reference to an activity.
 */
public class AndroidNetworkStatusHandler implements KeenNetworkStatusHandler {
    private final Context context;

    public AndroidNetworkStatusHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both lead to false rather
        // than an exception.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
