// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (React Native's runtime is native code and is not served).
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    /**
     * Lacks getCurrentActivity, which React Native's class has; use getReactApplicationContext
     * instead.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }
}
