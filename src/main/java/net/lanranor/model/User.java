/*
 * Keeps the signed-in user's state for each event in a SharedPreferences file named by the event
 * slug, alongside a small User object with id, name, password, person and a fixed uuid. Static
 * helpers read that per-event file, usually for the current event slug, to answer login,
 * participant, user id and last-sync questions. logout decides which events to clear and calls
 * logoutFromEvent, which deletes the user's local tables, zeroes their last-update times,
 * unsubscribes notifications, resets the preference keys and clears analytics sessions. syncData
 * starts the per-event sync managers and the mail and flight requests only while logged in.
 */
package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.BlacklistManager;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.ResourceManager;

public class User
{
    /**
     * Keys in the per-event preferences file; clearSharedPreferences resets every one except
     * USER_LAST_USERNAME, so the last username survives a logout.
     */
    public static final String USER_AUTHORIZATION = "userAuthorization";
    public static final String USER_USERNAME = "userUsername";
    public static final String USER_ID = "userId";
    public static final String USER_SESSION = "userApiKey";
    public static final String USER_PERSON_ID = "userParticipantId";
    public static final String USER_LAST_USERNAME = "userLastUsername";
    public static final String USER_LOGGED_IN = "userLoggedIn";

    private String id;
    private String name;
    private String password;
    private PersonBody person;

    @Expose(deserialize = false)
    private final String uuid;


    public User(String uuid)
    {
        this.uuid = uuid;
    }


    public String getId()
    {
        return id;
    }


    public void setId(String id)
    {
        this.id = id;
    }


    public String getName()
    {
        return name;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public String getPassword()
    {
        return password;
    }


    public void setPassword(String password)
    {
        this.password = password;
    }


    public PersonBody getPerson()
    {
        return person;
    }


    public void setPerson(PersonBody person)
    {
        this.person = person;
    }


    /**
     * With unified login enabled, logs out of the app event and then of every subevent in the
     * database. Otherwise it logs out of one event only: the app event when logout_periodic_time
     * parses to a positive number, else the current event. An empty setting counts as 0.
     */
    public static void logout()
    {
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()))
        {
            logoutFromEvent(AppgradeApplication.getAppEventSlug());
            AppgradeDatabase database = AppgradeDatabase.getInstance();

            Cursor cursor = database.retrieveAllSubevents();

            while (cursor.moveToNext())
            {
                String item_slug = cursor.getString(cursor.getColumnIndex("slug"));
                logoutFromEvent(item_slug);
            }
        }
        else
        {
            int logoutPeriodicTime = 0;

            String logout_periodic_time = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
            if (!TextUtils.isEmpty(logout_periodic_time))
            {
                logoutPeriodicTime = Integer.parseInt(logout_periodic_time);
            }

            logoutFromEvent(logoutPeriodicTime > 0 ? AppgradeApplication.getAppEventSlug() : AppgradeApplication.getCurrentEventSlug());
        }
    }


    /**
     * Runs in this order: local user tables, their sync timestamps, the notification subscription,
     * the preference keys, then analytics sessions. Every step is scoped to eventSlug, so other
     * events stay logged in.
     */
    public static void logoutFromEvent(String eventSlug)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        database.deleteAllBlacklists(eventSlug);
        database.deleteAllMails(eventSlug);
        database.deleteAllBookmarks(eventSlug);
        database.deleteAllNotifications(eventSlug);
        database.deleteAllFlights(eventSlug);

        // reset the last update of the user tables
        AppgradeDatabase.updateLastUpdateForTable("blacklist", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("mail", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("lead", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("bookmark", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("userbookmark", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("teambookmark", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("notification", 0, eventSlug);
        AppgradeDatabase.updateLastUpdateForTable("flight", 0, eventSlug);

        NotificationManager.unsubscribe(eventSlug);

        clearSharedPreferences(eventSlug);

        AppgradeApplication.getAnalyticsTracker(eventSlug).clearSessions();
    }


    /**
     * Overwrites each key with an empty string, false or 0 rather than removing it; commit writes
     * synchronously, so a following isLoggedIn already sees false.
     */
    private static void clearSharedPreferences(String eventSlug)
    {
        Context context = AppgradeApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putBoolean(USER_LOGGED_IN, false);
        preferencesEditor.putString(USER_AUTHORIZATION, "");
        preferencesEditor.putString(USER_USERNAME, "");
        preferencesEditor.putString(USER_ID, "");
        preferencesEditor.putString(USER_SESSION, "");
        preferencesEditor.putLong(USER_PERSON_ID, 0);
        preferencesEditor.putBoolean("feedback_saved", false);
        preferencesEditor.putString("feedback_user_name", "");
        preferencesEditor.putString("feedback_user_mail", "");
        preferencesEditor.putString("feedback_name", "");
        preferencesEditor.putString("feedback_info", "");
        preferencesEditor.putInt("net.lanranor.model.Lead.OFF-COUNT", 0);
        preferencesEditor.commit();
    }


    /**
     * Requires a stored person with a non-zero id and a login for the current event. It returns
     * true only when the person's premium value is exactly 512 or 1024, so any other value, for
     * instance 1536, gives false.
     */
    public static boolean hasSuperUserAccess()
    {
        Person me = Person.retrieveMyData();
        if (me.getId() == 0)
            return false;
        long premium = me.getPremium();
        if (!User.isLoggedIn())
        {
            return false;
        }
        else
        {
            return premium == 512L || premium == 1024L;
        }
    }


    /**
     * Returns 0 when not logged in for the current event, without querying the person.
     */
    public static long getPremium()
    {
        if (!User.isLoggedIn())
        {
            return 0;
        }
        else
        {
            Person me = Person.retrieveMyData();

            return me.getPremium();
        }
    }


    /**
     * True only when logged in for the current event and the stored participant id equals userId,
     * so a logged-out user matches nothing even though the default id is 0.
     */
    public static boolean isUserOwner(long userId)
    {
        Context context = AppgradeApplication.getContext();

        SharedPreferences preferences = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
        boolean isLoggedIn = preferences.getBoolean(USER_LOGGED_IN, false);
        long participantID = preferences.getLong(USER_PERSON_ID, 0);
        return isLoggedIn && participantID == userId;
    }


    public static boolean isLoggedIn()
    {
        return isLoggedIn(AppgradeApplication.getCurrentEventSlug());
    }


    public static boolean isLoggedIn(String eventSlug)
    {
        Context context = AppgradeApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        return  preferences.getBoolean(USER_LOGGED_IN, false);
    }


    public static long getParticipantId()
    {
        return getParticipantId(AppgradeApplication.getCurrentEventSlug());
    }


    public static long getParticipantId(String eventSlug)
    {
        Context context = AppgradeApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        return preferences.getLong(USER_PERSON_ID, 0);
    }


    /**
     * Reads the app event's file, not the current event's; logout leaves this key untouched.
     */
    public static String getLastUsername()
    {
        Context context = AppgradeApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
        return preferences.getString(USER_LAST_USERNAME, "");
    }


    /**
     * Stores the current time in epoch milliseconds under userLastSync for the current event;
     * getLastSyncDate returns 0 until this has run.
     */
    public static void saveSyncDate()
    {
        Context context = AppgradeApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putLong("userLastSync", Calendar.getInstance().getTimeInMillis());
        preferencesEditor.commit();
    }


    public static long getLastSyncDate()
    {
        Context context = AppgradeApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);

        return preferences.getLong("userLastSync", 0);
    }


    /**
     * Does nothing unless logged in for the current event. The blacklist, bookmark and lead
     * managers are initialised for that event and synced in that order before mails and flights
     * are requested.
     */
    public static void syncData()
    {
        if (isLoggedIn())
        {
            BlacklistManager.Companion.init(AppgradeApplication.getCurrentEventSlug()).syncBlacklist();
            BookmarkManager.init(AppgradeApplication.getCurrentEventSlug()).syncBookmarks();
            LeadManager.init(AppgradeApplication.getCurrentEventSlug()).syncLeads();

            // get all the e-mails of the user
            RequestsManager.getMails();

            RequestsManager.getFlights();
        }
    }


    public static String getUserId()
    {
        return getUserId(AppgradeApplication.getCurrentEventSlug());
    }


    /**
     * Migrates USER_ID from a long to a string: a stored long such as 42 becomes "42" and is
     * written back as a string, while 0 or a missing key becomes "". On later calls getLong throws
     * ClassCastException because the value is now a string, so the catch reads the string instead.
     * A stored "0" is normalised to "" at the end.
     */
    public static String getUserId(String eventSlug)
    {
        String userId = "";

        Context context = AppgradeApplication.getContext();

        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);

        try
        {
            long userIdLong = preferences.getLong(USER_ID, 0);
            if (userIdLong != 0)
            {
                userId = String.valueOf(userIdLong);
            }

            // store the user id as a string
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString(USER_ID, userId);
            preferencesEditor.commit();
        } catch (Exception e)
        {
            userId = preferences.getString(USER_ID, "");
        }

        if (userId.equals("0"))
        {
            userId = "";
        }

        return userId;
    }


    public static String getLogin()
    {
        return getLogin(AppgradeApplication.getCurrentEventSlug());
    }


    public static String getLogin(String eventSlug)
    {
        Context context = AppgradeApplication.getContext();

        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);

        return preferences.getString(USER_USERNAME, "");
    }


    /**
     * Returns the value stored under USER_AUTHORIZATION, which is empty when absent or after
     * logout.
     */
    public static String getPassHash(String eventSlug)
    {
        Context context = AppgradeApplication.getContext();

        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);

        return preferences.getString(USER_AUTHORIZATION, "");
    }


    public static long getTeamId()
    {
        return getTeamId(AppgradeApplication.getCurrentEventSlug());
    }


    /**
     * Unlike the other getters, the team comes from the database rather than from preferences.
     */
    public static long getTeamId(String eventSlug)
    {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        return database.getUserTeam(eventSlug);
    }


    public String getUuid()
    {
        return uuid;
    }
}
