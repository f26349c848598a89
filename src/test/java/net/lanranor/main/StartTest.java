/*
 * Covers the app's launch paths: a first start that ends on login, a login that reaches the main
 * screen with the event's menu, and a later start whose splash is stopped before its delay ends.
 */
package net.lanranor.main;

import android.app.Activity;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstStartSyncsTheEventAndAsksForLogin() {
        // start returns the activity the launch ends on; with no login yet, that must be
        // LoginActivity.
        Activity activity = start();
        assertTrue(activity instanceof LoginActivity);
    }

    @Test
    public void loginReachesTheMainScreenWithTheEventMenu() throws Exception {
        MainActivity main = startLoggedIn();
        String text = text(main);
        assertTrue(text, text.contains("Timeline"));
    }

    /** A later start left before the splash's delay opens nothing while away, and moves on once back. */
    @Test
    public void theSplashLeftBeforeItsDelayWaitsForTheUsersReturn() {
        // The first start is made only so that the splash built next counts as a later start.
        assertTrue(start() instanceof LoginActivity);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        settle(3000);
        // While the splash is stopped it must start nothing, even after the wait above.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.restart().start().resume();
        assertTrue(AppDriver.follow(splash.get(), 15000) instanceof LoginActivity);
    }
}
