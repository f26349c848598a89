// Stand-in for React Native's com.facebook.react.bridge.WritableArray (React Native's runtime is native code and is not served).
package com.facebook.react.bridge;

/**
 * React Native's WritableArray also pushes nulls, booleans, numbers, strings and arrays.
 */
public interface WritableArray {
    void pushMap(WritableMap map);
}
