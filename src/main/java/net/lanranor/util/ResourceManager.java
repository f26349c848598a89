/*
 * Every getter follows the same order: getConfig reads the event's value from AppgradeDatabase by
 * name and slug, and only an empty result falls back to the app's resources, found by id or by
 * name through getIdentifier. Overloads without a slug read the current event, while callers that
 * need the app event pass its slug. Each call queries the database again, because nothing is
 * cached here.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * Per-event configuration. A value comes from the event's config rows (meta rows of mode "app",
 * filled from the server's /config) under the resource's name, and falls back to the app's own
 * resource of that name when the event gives none. Without a slug the current event is read.
 */
public class ResourceManager {

    public static String getString(int resId) {
        return getString(resId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * A colour resource gives its value as "#RRGGBB".
     */
    public static String getString(int resId, String eventSlug) {
        Resources resources = getContext().getResources();
        // The resource's entry name is used as the config key, so R.string.event_id is looked up
        // as "event_id".
        String value = getConfig(resources.getResourceEntryName(resId), eventSlug);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        if ("color".equals(resources.getResourceTypeName(resId))) {
            // The mask drops the alpha byte, so 0x801E88E5 gives "#1E88E5" and any transparency in
            // the colour is lost.
            return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(getContext(), resId));
        }
        return resources.getString(resId);
    }

    public static String getString(String key) {
        return getString(key, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Falls back to the string resource named key, or "" when there is none.
     */
    public static String getString(String key, String eventSlug) {
        String value = getConfig(key, eventSlug);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        // getIdentifier returns 0 when no string of that name exists, and getIdentifier below also
        // returns 0 for an empty key.
        int resId = getIdentifier(key, "string");
        return resId == 0 ? "" : getContext().getString(resId);
    }

    public static boolean getFlag(String key) {
        return getFlag(key, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * "1" or "true" turn a flag on; without a config value the bool resource named key decides,
     * and without that the flag is off.
     */
    public static boolean getFlag(String key, String eventSlug) {
        String value = getConfig(key, eventSlug);
        if (!TextUtils.isEmpty(value)) {
            // Any other non-empty value, such as "0", "yes" or "on", means off, and the bool
            // resource is not consulted.
            return value.equals("1") || value.equalsIgnoreCase("true");
        }
        int resId = getIdentifier(key, "bool");
        return resId != 0 && getContext().getResources().getBoolean(resId);
    }

    public static int getColor(int colorRes) {
        return getColor(colorRes, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * The config value is a colour such as "#1E88E5"; one that does not parse is ignored.
     */
    public static int getColor(int colorRes, String eventSlug) {
        // The colour's entry name is the key, as in getString; an empty config value skips
        // parsing.
        String value = getConfig(getContext().getResources().getResourceEntryName(colorRes), eventSlug);
        if (!TextUtils.isEmpty(value)) {
            try {
                // parseColor also accepts "#AARRGGBB" and a few colour names such as "red".
                return Color.parseColor(value.trim());
            } catch (IllegalArgumentException e) {
                // not a colour: the app's own colour is used
            }
        }
        // Reached when the config is empty or does not parse.
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Title of a screen of the given mode or type: the value of "<key>_title", else the name of
     * the current event's menu item that opens it, else "". An empty key names no menu item.
     */
    public static String getTitle(String key) {
        String title = getString(key + "_title");
        // A non-empty title from the config or a string resource wins; the menu is searched only
        // when both are empty.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(key)) {
            // Only the first matching menu row is used, and the cursor is closed whether or not a
            // row was found.
            Cursor cursor = AppgradeDatabase.getInstance().retrieveMenuByLink(key);
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        // A null name from the menu row becomes "".
        return title == null ? "" : title;
    }

    /**
     * The event's alias for a name (key "alias_<name>"), or "".
     */
    public static String getAlias(String key) {
        // Unlike getString, this has no resource fallback, so an alias that is not set in the
        // config gives the database's result for a missing row.
        return getConfig(key, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Drawable of a type's detail icon ("icon_<type>"), 0 when there is none.
     */
    public static int getDetailIcon(String type) {
        // The type "talk" looks up the drawable icon_talk.
        return getDrawableIdByName("icon_" + type);
    }

    /**
     * Drawable of the given name, 0 when there is none.
     */
    public static int getDrawableIdByName(String name) {
        return getIdentifier(name, "drawable");
    }

    public static List<String> getConfigList(String key) {
        return getConfigList(key, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * A comma-separated value as a list, empty when the value is unset.
     */
    public static List<String> getConfigList(String key, String eventSlug) {
        // Goes through getString, so when the config is unset, the string resource named key is
        // split instead.
        return getConfigTabOrderList(getString(key, eventSlug));
    }

    /**
     * Splits a comma-separated order such as "premium,all,recommendation".
     */
    public static List<String> getConfigTabOrderList(String csv) {
        List<String> list = new ArrayList<>();
        if (csv == null) {
            return list;
        }
        // Blank items are dropped and the rest are trimmed: " a, ,b" gives [a, b], and "" gives an
        // empty list.
        for (String item : csv.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private static String getConfig(String name, String eventSlug) {
        // A null name or slug skips the database and counts as no config, so the resource
        // fallbacks apply.
        if (name == null || eventSlug == null) {
            return "";
        }
        return AppgradeDatabase.getInstance().retrieveResource(name, eventSlug);
    }

    private static int getIdentifier(String name, String type) {
        Context context = getContext();
        // Looks the name up in this app's package; 0 means not found.
        return TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Context getContext() {
        return AppgradeApplication.getContext();
    }
}
