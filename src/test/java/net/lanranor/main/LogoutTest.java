/*
 * Both tests log in, change stored state that the app reads when it resumes, and then move
 * MainActivity through its ActivityController before checking User.isLoggedIn. The background test
 * writes a logout period into the meta table and backdates the background timestamp in the event's
 * shared preferences. The ban test replaces the stored username with one the server treats as
 * banned.
 */
package net.lanranor.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.widget.TextView;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The logouts the shell makes by itself: after a long stay in the background, and of a banned user. */
public class LogoutTest extends AppTest {

    @Test
    public void logsOutAfterThePeriodicTimeInTheBackground() throws Exception {
        MainActivity main = startLoggedIn();
        ContentValues setting = new ContentValues();
        setting.put("name", "logout_periodic_time");
        setting.put("info", "60");
        setting.put("type", "string");
        setting.put("mode", "app");
        setting.put("link", "0");
        setting.put("event_slug", "demo-event");
        // The setting row is inserted straight into the meta table for demo-event before any
        // pause, so both resumes below can read it.
        AppgradeDatabase.mSqliteDatabase.insert("meta", null, setting);

        ActivityController<?> controller = AppDriver.controller(main);
        // a short stay in the background keeps the user
        controller.pause().stop();
        settle(200);
        controller.restart().resume();
        settle(1000);
        assertTrue(User.isLoggedIn("demo-event"));
        // No started activity means the short pause did not send the user to login.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        controller.pause().stop();
        settle(200);
        // the app stayed two minutes in the background
        main.getSharedPreferences("demo-event", Context.MODE_PRIVATE).edit()
                .putLong("app_enters_background_timestamp", System.currentTimeMillis() - 120000).commit();
        // The backdated timestamp is committed after stop and before restart, so this resume sees
        // a stay of 120000 ms in the background.
        controller.restart().resume();
        // The logout has to show up as a started LoginActivity and as a cleared login for the
        // event.
        Activity next = AppDriver.follow(main, 8000);
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        assertFalse(User.isLoggedIn("demo-event"));
    }

    @Test
    public void aBannedUserIsLoggedOut() throws Exception {
        MainActivity main = startLoggedIn();
        settle(2000);
        // the check of a user who is not banned keeps the login
        assertTrue(User.isLoggedIn("demo-event"));
        // the stored credentials are those of a user the event has banned since
        main.getSharedPreferences("demo-event", Context.MODE_PRIVATE).edit()
                .putString("userUsername", "dario@demo.test").commit();
        ActivityController<?> controller = AppDriver.controller(main);
        // A pause and resume without stop is enough here, unlike in the background test; the wait
        // below gives the ban check time to finish.
        controller.pause();
        controller.resume();
        settle(3000);
        assertFalse(User.isLoggedIn("demo-event"));
        TextView name = main.findViewById(R.id.drawer_header_person_name);
        // Once the user is logged out, the drawer header shows the login button's text in place of
        // a name.
        assertEquals(main.getString(R.string.login_open_button), name.getText().toString());
    }

}
