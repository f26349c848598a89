// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray (React Native's runtime is native code and is not served): a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Write-only; React Native's class is also a ReadableArray.
 */
public class WritableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    @Override
    public void pushMap(WritableMap map) {
        mValues.add(map);
    }
}
