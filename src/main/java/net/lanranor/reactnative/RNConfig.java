/*
 * Exposes app settings to the React Native side as constants of the bridge module "RNConfig". Each
 * value is read at call time from the application's static event state, the resource strings and
 * the device locale.
 */
package net.lanranor.reactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.util.ResourceManager;

public class RNConfig extends ReactContextBaseJavaModule {

    RNConfig(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("eventId", AppgradeApplication.getCurrentEventSlug());
        // Colours are ARGB ints, and substring(2) drops the two alpha digits of the hex text to
        // give a CSS-style colour, so 0xFF3366CC becomes "ff3366cc" and then "#3366cc".
        constants.put("eventMainColor", "#" + Integer.toHexString(AppgradeApplication.mainColor).substring(2));
        constants.put("eventButtonColor", "#" + Integer.toHexString(AppgradeApplication.buttonColor).substring(2));
        constants.put("locale", Locale.getDefault().getLanguage());
        constants.put("abraURL", RestManager.redirect("https://auth.app.example"));
        // The registration site is looked up for the current event slug, while the login image
        // below uses the app's own event slug.
        constants.put("loginRegistrationSite", ResourceManager.getString(R.string.login_registration_site, AppgradeApplication.getCurrentEventSlug()));
        constants.put("loginImage", ResourceManager.getString(R.string.event_login_image, AppgradeApplication.getAppEventSlug()));

        return constants;
    }

    @Override
    public String getName() {
        return "RNConfig";
    }
}
