/*
 * Hosts a React Native component inside the app's content fragment. newInstance stores the module
 * name and initial properties in the fragment arguments. onCreateView reads them back, titles the
 * action bar from the module name, and starts that module in a new ReactRootView on the activity's
 * ReactInstanceManager.
 */
package net.lanranor.reactnative;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

public class ReactNativeFragment extends ContentFragment {

    public static ReactNativeFragment newInstance(String moduleName,
                                                  Bundle initialProperties) {
        ReactNativeFragment reactFragment = new ReactNativeFragment();

        // The values go into the arguments Bundle rather than fields, so they are still there when
        // the system recreates the fragment.
        Bundle args = new Bundle();
        args.putString("moduleName", moduleName);
        args.putBundle("initialProperties", initialProperties);
        reactFragment.setArguments(args);

        return reactFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The banner is hidden while a React screen is shown.
        getBaseActivity().setBannerBehavior(View.GONE);

        ReactRootView reactRootView = new ReactRootView(getBaseActivity());
        String moduleName = getArguments().getString("moduleName");
        Bundle initialProperties = getArguments().getBundle("initialProperties");

        String title = ResourceManager.getTitle(moduleName);
        getBaseActivity().configureActionBar(title);

        reactRootView.startReactApplication(
                getBaseActivity().getReactInstanceManager(),
                moduleName,
                initialProperties);

        return reactRootView;
    }
}
