// Stand-in for React Native's com.facebook.soloader.SoLoader (native code cannot run on the JVM): there is no native library to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
