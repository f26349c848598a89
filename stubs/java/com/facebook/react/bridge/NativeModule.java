// Stand-in for React Native's com.facebook.react.bridge.NativeModule (React Native's runtime is native code and is not served).
package com.facebook.react.bridge;

/**
 * Only getName; React Native's NativeModule also declares initialize and other lifecycle methods.
 */
public interface NativeModule {
    String getName();
}
