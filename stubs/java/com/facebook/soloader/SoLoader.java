// Stand-in for React Native's com.facebook.soloader.SoLoader (native code cannot run on the JVM): there is no native library to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static boolean sInitialized;

    public static void init(Context context, boolean nativeExopackage) {
        sInitialized = true;
    }
}
