/*
 * Gives short strings that describe the app build and the device, plus the window width for sizing
 * views. Each value is read from BuildConfig, Build or the display metrics on every call.
 */
package net.lanranor.util;

import android.os.Build;

import net.lanranor.AppgradeApplication;
import net.lanranor.BuildConfig;

/**
 * Facts about the app build and the device, for feedback messages and for sizing views to the
 * screen.
 */
public class Device {

    public static String getAppVersion() {
        // A version name of 2.1 with version code 40 gives "2.1 (40)".
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    public static String getAndroidVersion() {
        // Release 14 on API level 34 gives "14 (API 34)".
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The maker and model, e.g. "Google Pixel 8"; the maker is not repeated when the model
     * already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null
                && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The window width in pixels.
     */
    public static int getWindowWidth() {
        // Read from the application context's display metrics on every call, so the value matches
        // the current orientation.
        return AppgradeApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
