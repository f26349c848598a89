// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (React Native's runtime is native code and is not served).
package com.facebook.react.uimanager;

/**
 * React Native's ViewManager is generic and also creates and updates views.
 */
public abstract class ViewManager {
    public abstract String getName();
}
