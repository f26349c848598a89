/*
 * A Robolectric run used as a start command. It starts the event server once for the class, starts
 * the app, and logs in when it lands on the login screen and app.login holds "email:password". If
 * app.mode is set, it then opens that menu mode with app.link. Finally it writes the reached
 * screen to target/screen.png and prints the activity's simple name and its visible text.
 */
package net.lanranor;

import android.app.Activity;

import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start command (README: tools/start.sh [mode [link]]): starts the stand-in server and the
 * app in its host, prints the visible text of the screen it reaches and writes target/screen.png.
 * Where the event asks for login, it logs in through the login example as the stand-in's user named
 * by app.login ("email:password"; empty stays on the login screen). With a menu mode (and link) named,
 * it opens that screen as a tap in the drawer would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs once before the test, so the server is up and its URL property set before the app reads
     * it.
     */
    @BeforeClass
    public static void server() throws Exception {
        System.out.println("stand-in server: " + AppDriver.startServer());
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.startApp();
        String login = System.getProperty("app.login", "");
        // Without a colon in app.login no login happens and the run stays on the login screen.
        if (activity instanceof LoginActivity && login.contains(":")) {
            // The split is at the first colon: "a:b:c" gives email "a" and password "b:c".
            activity = AppDriver.login(activity, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        String mode = System.getProperty("app.mode", "");
        // Only a BaseActivity can be handed to NavigationManager; on any other screen the mode is
        // ignored.
        if (!mode.isEmpty() && activity instanceof BaseActivity) {
            NavigationManager.INSTANCE.open((BaseActivity) activity, mode, System.getProperty("app.link", ""));
            // Two seconds let the opened screen load before it is captured.
            AppDriver.settle(2000);
        }
        // The path is relative to the working directory of the test run.
        File png = new File("target/screen.png");
        AppDriver.screenshot(activity, png);
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(AppDriver.screenText(activity));
    }
}
