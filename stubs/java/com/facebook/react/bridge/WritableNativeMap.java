// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap (React Native's runtime is native code and is not served): a plain Java map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Write-only, unlike React Native's class, which is also a ReadableMap.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public void putMap(String key, WritableMap value) {
        mValues.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }
}
