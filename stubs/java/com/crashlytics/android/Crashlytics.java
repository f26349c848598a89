// Stand-in for com.crashlytics.android.Crashlytics (the Fabric SDK is retired and not served): keeps the custom keys and user identity in memory, reports nothing.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final Map<String, String> KEYS = new HashMap<>();
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    /**
     * Empty, so no crash handler is installed, unlike Crashlytics, which catches uncaught
     * exceptions once started.
     */
    @Override
    protected void onStart(Context context) {
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }

    public static synchronized void setUserName(String name) {
        userName = name;
    }
}
