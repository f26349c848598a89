// Stand-in for React Native's com.facebook.react.bridge.WritableMap (React Native's runtime is native code and is not served).
package com.facebook.react.bridge;

/**
 * React Native's WritableMap also has putNull, putArray and merge.
 */
public interface WritableMap {
    void putMap(String key, WritableMap value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);
}
