/*
 * Builds the about-app screen. newInstance lets WebViewFragment.newInstance assemble the arguments
 * for about_app.html and its title, then copies that bundle onto a new AboutAppWebViewFragment and
 * drops the temporary fragment.
 */
package net.lanranor.appgrade.webview;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

/**
 * The "about the app" page: the bundled about_app.html shown with styles_about.css.
 */
public class AboutAppWebViewFragment extends WebViewFragment {

    private static final String ABOUT_APP_FILE = "about_app.html";

    public static AboutAppWebViewFragment newInstance() {
        AboutAppWebViewFragment fragment = new AboutAppWebViewFragment();
        fragment.setArguments(WebViewFragment.newInstance(ABOUT_APP_FILE,
                ResourceManager.getString(R.string.about_app_title), false, false, "about_app", "About App").getArguments());
        return fragment;
    }
}
