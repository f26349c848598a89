/*
 * Sets up the app at process start: crash reporting and push notifications first, then the app's
 * own event slug and the currently selected event, then timezone, language, analytics, image
 * loading, theme colours and the crash-report user. Most state is static so any class can read it:
 * the instance behind getContext, the two slugs, the colour fields and a per-slug map of analytics
 * trackers. The selected slug is persisted in preferences named after the app slug, and changing
 * it calls reconfigure to reload colours and timezone.
 */
package net.lanranor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.lanranor.analytics.AnalyticsTracker;
import net.lanranor.analytics.AppAnalyticsTracker;
import net.lanranor.analytics.providers.KeenProvider;
import net.lanranor.analytics.session.UserSession;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationOpened;
import net.lanranor.util.LogoutBannedUserManager;
import net.lanranor.util.LogoutPeriodicTimeManager;
import net.lanranor.util.ResourceManager;

public class AppgradeApplication extends MultiDexApplication {
    /**
     * Maps each event slug to its tracker. configureAnalytics fills it for the current slug at
     * startup, and getAnalyticsTracker adds other slugs on first request.
     */
    private static Map<String, AppAnalyticsTracker> analyticsTrackers = new HashMap();
    /**
     * Read from R.string.event_slug. It also serves as the SharedPreferences file name, so it must
     * be set before any preference read or write in this class.
     */
    private static String appEventSlug;
    /**
     * This and the other colour fields stay 0 until configureColors runs, and reconfigure reloads
     * them.
     */
    public static int backgroundColor;
    public static int buttonColor;
    private static String currentEventSlug;
    public static int disabledColor;
    /**
     * Set in the constructor, so getContext returns null only if called before the application
     * object exists.
     */
    private static AppgradeApplication instance = null;
    public static int listSectionColor;
    public static int mainColor;
    public static int mainTextColor;
    public static int pressedColor;
    public static int sideMenuColor;
    public static int successColor;

    public AppgradeApplication() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Builds the tracker lazily when the slug has no entry. configureEventAnalytics always stores
     * a non-null tracker, so the second lookup returns it.
     */
    public static AppAnalyticsTracker getAnalyticsTracker(String eventSlug) {
        if (analyticsTrackers.get(eventSlug) == null) {
            configureEventAnalytics(eventSlug);
        }
        return analyticsTrackers.get(eventSlug);
    }

    /**
     * Resolves the session through the current event's tracker, creating that tracker if needed.
     */
    public static UserSession getUserSession() {
        return getUserSession(currentEventSlug);
    }

    public static UserSession getUserSession(String eventSlug) {
        return getAnalyticsTracker(eventSlug).userSession();
    }

    public static String getCurrentEventSlug() {
        return currentEventSlug;
    }

    /**
     * Installs the secondary dex files as soon as the base context is attached, before onCreate,
     * so classes in them can load during startup.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Updates memory first, then persists asynchronously with apply(), then reloads colours and
     * timezone. Language and analytics are not rebuilt here.
     */
    public static void setCurrentEventSlug(String eventSlug) {
        currentEventSlug = eventSlug;
        SharedPreferences.Editor editor = getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE).edit();
        editor.putString("current_event_slug", eventSlug);
        editor.apply();
        reconfigure();
    }

    public static void reconfigure() {
        configureColors();
        configureTimezone();
    }

    public static String getAppEventSlug() {
        return appEventSlug;
    }

    /**
     * With unified login on, identity is tied to the app slug. Otherwise it follows the currently
     * selected event.
     */
    public static String getEventSlugWithUnifiedLogin() {
        return ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug()) ? appEventSlug : currentEventSlug;
    }

    /**
     * configureEventSlug must run before the timezone, language, analytics and colour steps,
     * because configureAnalytics reads currentEventSlug. The lifecycle callbacks are registered
     * first so they see every activity.
     */
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new LogoutPeriodicTimeManager());
        registerActivityLifecycleCallbacks(new LogoutBannedUserManager());
        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("git_sha", BuildConfig.GIT_SHA_COMMIT);
        OneSignal.Builder init = OneSignal.startInit(this);
        init.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        init.setNotificationOpenedHandler(new NotificationOpened());
        init.unsubscribeWhenNotificationsAreDisabled(true);
        init.init();
        configureEventSlug();
        configureTimezone();
        configureLanguage();
        configureAnalytics();
        configureImageLoader();
        configureColors();
        configureUser();
    }

    /**
     * Only runs when a user ID is stored. It then tags crash reports with that ID plus the stored
     * person's mail and name.
     */
    private void configureUser() {
        if (!TextUtils.isEmpty(User.getUserId())) {
            Crashlytics.setUserIdentifier(User.getUserId());
            Person person = Person.retrieveMyData();
            Crashlytics.setUserEmail(person.getMail());
            Crashlytics.setUserName(person.getName());
        }
    }

    public static void configureColors() {
        mainColor = ResourceManager.getColor(R.color.main_bar_color);
        mainTextColor = ResourceManager.getColor(R.color.main_text_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        buttonColor = ResourceManager.getColor(R.color.button_color);
        disabledColor = ResourceManager.getColor(R.color.past_event_confirmed);
        backgroundColor = ResourceManager.getColor(R.color.background_color);
        sideMenuColor = ResourceManager.getColor(R.color.side_menu_color);
        pressedColor = ResourceManager.getColor(R.color.pressed_lanranor_color);
        successColor = ResourceManager.getColor(R.color.success_color);
    }

    private void configureEventSlug() {
        appEventSlug = getContext().getResources().getString(R.string.event_slug);
        // On first run nothing is stored, so the current slug defaults to the app slug.
        currentEventSlug = getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE).getString("current_event_slug", appEventSlug);
    }

    public static void configureAnalytics() {
        configureEventAnalytics(currentEventSlug);
    }

    /**
     * The Keen settings are looked up per slug, and a provider is added only when all three are
     * non-empty. For example, an empty read key leaves the list empty, but a tracker is still
     * stored, so callers always get one.
     */
    private static void configureEventAnalytics(String eventSlug) {
        Context context = getContext();
        String keenProjectId = ResourceManager.getString(R.string.keen_project_id, eventSlug);
        String keenReadKey = ResourceManager.getString(R.string.keen_read_key, eventSlug);
        String keenWriteKey = ResourceManager.getString(R.string.keen_write_key, eventSlug);
        List trackers = new ArrayList();
        if (!TextUtils.isEmpty(keenProjectId) && !TextUtils.isEmpty(keenReadKey) && !TextUtils.isEmpty(keenWriteKey)) {
            trackers.add(new KeenProvider(context, keenProjectId, keenWriteKey, keenReadKey));
        }
        // put replaces any existing tracker for the slug, so calling configureAnalytics again
        // rebuilds the current event's tracker.
        analyticsTrackers.put(eventSlug, new AppAnalyticsTracker(new AnalyticsTracker(trackers, eventSlug)));
    }

    private void configureImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "cache/cache");
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Uses 3 download threads at priority 5, a frequency-limited memory cache of 2097152 bytes
        // (2 MiB) and a disk cache with no size limit in the app's own cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).threadPriority(5).memoryCache(new UsingFreqLimitedMemoryCache(2097152)).discCache(new UnlimitedDiskCache(cacheDir)).imageDownloader(new BaseImageDownloader(getApplicationContext())).defaultDisplayImageOptions(imageOptions).build();
        ImageLoader.getInstance().init(config);
    }

    private static void configureTimezone() {
        String eventTimeZone = ResourceManager.getString(R.string.event_timezone);
        // Falls back to the packaged R.string.event_timezone when ResourceManager returns an empty
        // value. TimeZone.getTimeZone returns GMT for an ID it does not recognise.
        TimeZone.setDefault(TimeZone.getTimeZone(TextUtils.isEmpty(eventTimeZone) ? getContext().getResources().getString(R.string.event_timezone) : eventTimeZone));
    }

    private void configureLanguage() {
        String language = ResourceManager.getString(R.string.language);
        if (TextUtils.isEmpty(language)) {
            language = getResources().getString(R.string.language);
        }
        // Maps "en" to en_US, "es" to es_ES and "th" to th_TH. Any other value, such as "fr",
        // becomes pt_BR.
        Locale.setDefault(language.equals("en") ? new Locale("en", "US") : language.equals("es") ? new Locale("es", "ES") : language.equals("th") ? new Locale("th", "TH") : new Locale("pt", "BR"));
        Configuration config = getResources().getConfiguration();
        config.locale = Locale.getDefault();
        // Pushes the new default locale into the app's resource configuration, so later resource
        // lookups use that language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * True only when unified login is enabled and a user is logged in under the app slug, whatever
     * event is currently selected.
     */
    public static boolean isLoggedInAndIsUnifiedLogin() {
        return isUnifiedLogin() && User.isLoggedIn(getAppEventSlug());
    }

    public static boolean isUnifiedLogin() {
        return ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug());
    }
}
