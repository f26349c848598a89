// Stand-in for React Native's com.facebook.react.ReactInstanceManager (React Native's runtime is native code and is not served): registers the packages' native modules in one context; runs no JavaScript.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private ReactApplicationContext mReactContext;

    ReactInstanceManager(Application application, Activity currentActivity, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(application);
        mReactContext.setCurrentActivity(currentActivity);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                mReactContext.registerNativeModule(module);
            }
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Set from construction until destroy, unlike React Native, where it is null until the context
     * is created in the background.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    public void onHostDestroy(Activity activity) {
        if (mReactContext != null && mReactContext.getCurrentActivity() == activity) {
            mReactContext.setCurrentActivity(null);
        }
    }

    public void destroy() {
        mReactContext = null;
    }
}
