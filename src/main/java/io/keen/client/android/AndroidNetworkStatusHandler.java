package io.keen.client.android;

import android.content.Context;

import io.keen.client.java.KeenNetworkStatusHandler;

/**
 * Takes a Context but keeps no state, so it holds no reference to it.
 */
public class AndroidNetworkStatusHandler implements KeenNetworkStatusHandler {
    public AndroidNetworkStatusHandler(Context context) {
    }
}
