// Stand-in for React Native's generated com.facebook.react.PackageList (autolinking does not run here): the project links no React Native library packages.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(Application application) {
    }

    /**
     * Always empty; React Native's generated list always holds MainReactPackage.
     */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
