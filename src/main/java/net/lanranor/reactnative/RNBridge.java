/*
 * Hands React Native the app's native modules when it builds its package list. Each call to
 * createNativeModules creates new RNLogin, RNDatabase and RNConfig instances and gives each the
 * React context it was called with.
 */
package net.lanranor.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's own native modules (login, stored flights, event settings) with React
 * Native; it adds no views of its own.
 */
public class RNBridge implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNLogin(reactContext));
        modules.add(new RNDatabase(reactContext));
        modules.add(new RNConfig(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No custom views are registered, so the list is always empty.
        return new ArrayList<>();
    }
}
