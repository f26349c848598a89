/*
 * Maps rows of the menu table to MenuApp items and uses them to build the drawer and the home
 * buttons. The private retrieve helper turns any menu cursor into a list and closes it, so each
 * public lookup hands its cursor straight over. configMainMenu clears and refills an Android Menu
 * from the drawer items. isFirstMenu compares a mode and link against the drawer's first row.
 * getIcon and shouldOpenWithoutSelect decide how an item is shown and launched.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * An item of the current event's menus: the drawer (type "menu") and the home buttons (type
 * "home_menu"). Mode and link say what it opens; its icon is the drawable "icon_<icon>".
 */
public class MenuApp extends Entity {

    public static final String ENTITY = "menu";
    public static final String TYPE_MAIN_MENU = "menu";

    private String mode;
    private String link;
    private String icon;
    private int sort;

    public MenuApp() {
        super(ENTITY);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The icon's drawable, or a framework icon when the app has none of that name.
     */
    public int getIcon() {
        int resId = ResourceManager.getDrawableIdByName("icon_" + icon);
        // A resource id of 0 means no drawable by that name: icon "agenda" with no "icon_agenda"
        // falls back to the framework info icon, so an item always gets some icon.
        return resId != 0 ? resId : android.R.drawable.ic_menu_info_details;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Items that leave the app or open one web page at once are launched without becoming the
     * selected drawer item.
     */
    public boolean shouldOpenWithoutSelect() {
        // The constant-first equals calls keep a null mode from throwing; a webview item counts
        // only when WebView.shouldOpenDirectly approves its link.
        return "url".equals(mode) || (WebView.ENTITY.equals(mode) && WebView.shouldOpenDirectly(link));
    }

    /**
     * Fills the drawer with the menu items the user may see; each item's order is its index
     * in the returned list and its id the menu item's id.
     */
    public static List<MenuApp> configMainMenu(Menu menu) {
        // Clearing first lets this run again after the menu data changes without duplicating
        // items.
        menu.clear();
        List<MenuApp> items = retrieve(AppgradeDatabase.getInstance().retrieveMenuByType(TYPE_MAIN_MENU));
        for (int i = 0; i < items.size(); i++) {
            MenuApp item = items.get(i);
            // The database id, narrowed to int, becomes the menu item id, and the list index i
            // becomes its order, so the drawer keeps the query's order.
            MenuItem menuItem = menu.add(Menu.NONE, (int) item.getId(), i, item.getName());
            menuItem.setIcon(item.getIcon());
            // Checkable lets the drawer mark the selected item.
            menuItem.setCheckable(true);
        }
        return items;
    }

    /**
     * True when the first item of the drawer opens the given mode and link.
     */
    public static boolean isFirstMenu(String mode, String link) {
        boolean isFirst = false;
        Cursor cursor = AppgradeDatabase.getInstance().retrieveFirstMenu(TYPE_MAIN_MENU);
        if (cursor.moveToFirst()) {
            // String.valueOf turns a null mode or link into the text "null", so the comparison
            // never throws; an empty menu leaves the result false.
            isFirst = String.valueOf(mode).equals(cursor.getString(cursor.getColumnIndex("mode")))
                    && String.valueOf(link).equals(cursor.getString(cursor.getColumnIndex("link")));
        }
        cursor.close();
        return isFirst;
    }

    public static List<MenuApp> retrieveHomeMenu() {
        return retrieve(AppgradeDatabase.getInstance().retrieveHomeMenu());
    }

    /**
     * The current event's menu item with the given link; an empty one when there is none.
     */
    public static MenuApp retrieveMenuByLink(String link) {
        List<MenuApp> items = retrieve(AppgradeDatabase.getInstance().retrieveMenuByLink(link));
        // With several matches, the first row the query returns wins.
        return items.isEmpty() ? new MenuApp() : items.get(0);
    }

    /**
     * Takes ownership of the cursor: it is read to the end and closed here, so callers must not
     * reuse it.
     */
    private static List<MenuApp> retrieve(Cursor cursor) {
        List<MenuApp> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            MenuApp item = new MenuApp();
            item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            item.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            item.setName(cursor.getString(cursor.getColumnIndex("name")));
            item.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            item.setType(cursor.getString(cursor.getColumnIndex("type")));
            item.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            item.setLink(cursor.getString(cursor.getColumnIndex("link")));
            item.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            item.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
