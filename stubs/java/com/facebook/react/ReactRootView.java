// Stand-in for React Native's com.facebook.react.ReactRootView (React Native's runtime is native code and is not served): shows a plain view naming the module instead of its JavaScript screen.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Ignores the manager and initialProperties, which React Native hands to the JavaScript app.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        removeAllViews();
        TextView moduleView = new TextView(getContext());
        moduleView.setGravity(Gravity.CENTER);
        moduleView.setText(moduleName);
        addView(moduleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
