// Stand-in for React Native's com.facebook.react.common.LifecycleState (React Native's runtime is native code and is not served).
package com.facebook.react.common;

/**
 * React Native's enum also has BEFORE_CREATE and BEFORE_RESUME.
 */
public enum LifecycleState {
    RESUMED
}
