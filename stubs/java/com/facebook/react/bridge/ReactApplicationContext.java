// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (React Native's runtime is native code and is not served): the application context, the current activity and the registered native modules.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    /**
     * Held strongly, unlike React Native's context, which keeps the current activity through a
     * weak reference.
     */
    private Activity mCurrentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }
}
