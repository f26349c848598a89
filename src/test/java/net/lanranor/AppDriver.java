/*
 * Drives a Robolectric-hosted app through the steps a device performs on its own. It starts the
 * local EventServer once and publishes its URL in the "lanranor.server" system property, runs
 * started services, and advances the paused main looper in step with wall-clock time. It also
 * walks from each started activity to the next. startApp builds the splash activity and hands it
 * to follow, which keeps CONTROLLERS holding the controller of the current activity so tests can
 * later drive its lifecycle through controller. settle is the shared pump for everything else:
 * services, a 20 ms sleep and a 20 ms looper idle, repeated until the time is up.
 */
package net.lanranor;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.appgrade.main.SplashActivity;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.reactnative.js.LoginExample;
import net.lanranor.stubserver.EventServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the host that Robolectric leaves undone, the way a phone starts the app: the
 * stand-in server on this machine with the server setting pointing at it, the services the app
 * starts, the activity it starts next, the main looper and the server's answers.
 */
public final class AppDriver {
    /**
     * URL of the running server. Null means none has started yet, which is how startServer decides
     * to start one and how newServer forces a new one; both read and write it under the class
     * lock.
     */
    private static String sServerUrl;
    /**
     * Maps each activity the driver started to its controller. follow removes the old entry
     * whenever it moves on, so after startApp or follow only the current activity is in it.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppDriver() {
    }

    /** Starts the stand-in server unless one runs, and points the app's server setting at it. */
    public static synchronized String startServer() throws IOException {
        if (sServerUrl == null) {
            sServerUrl = EventServer.start();
            // The property changes only when a server actually starts; AppTest.call builds its
            // request URLs from it.
            System.setProperty("lanranor.server", sServerUrl);
        }
        return sServerUrl;
    }

    /** Starts a new stand-in server on the data of its file and points the app's server setting at it. */
    public static synchronized String newServer() throws IOException {
        // Clearing the URL sends startServer down its start branch, so EventServer.start runs
        // again and the property gets the new URL.
        sServerUrl = null;
        return startServer();
    }

    /** Runs the services the app has started until none is left. */
    public static void runServices() {
        Intent intent;
        // Each call takes the intent off the queue, so the loop ends only once every service
        // started so far has run, including ones started by services run in this loop.
        while ((intent = shadowOf(RuntimeEnvironment_application()).getNextStartedService()) != null) {
            try {
                // The service class is loaded by the class name in the intent's component.
                Class<?> clazz = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(clazz)) {
                    // IntentService subclasses get their intent through handleIntent; any other
                    // service is created and given onStartCommand with flags 0 and start id 1.
                    Robolectric.buildIntentService(clazz.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    Robolectric.buildService(clazz.asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                // An unknown component name ends the run as an unchecked error.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs services, the main looper and the server's answers for the given time; the main looper's
     * clock (SystemClock, delayed posts) moves on with it, as a phone's does.
     */
    public static void settle(long millis) {
        // The end is wall-clock time, and the do-while runs at least one round even for 0 ms. For
        // example, settle(50) takes about three 20 ms rounds and advances the looper 60 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            runServices();
            try {
                // The real sleep gives the server and other background threads time to answer
                // before the looper runs what their answers posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and the rest of the time is skipped.
                return;
            }
            // idleFor moves the paused looper's clock 20 ms on and runs every task due by then, so
            // delayed posts fire after about the same time as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** The controller of an activity the driver started, to move it through its lifecycle as a phone does. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        // Null for an activity the driver did not start or that follow has already left behind.
        return CONTROLLERS.get(activity);
    }

    /** Starts the app from its launcher and follows it to the activity it settles on. */
    public static Activity startApp() {
        // Controllers from an earlier start are dropped so that only activities of this run are
        // tracked.
        CONTROLLERS.clear();
        // a phone's user taps: its windows are in touch mode, where no list keeps a selected row in sight
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup takes the splash activity through create, start and resume, as a launch does.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        CONTROLLERS.put(splash.get(), splash);
        // Up to 15 seconds of wall-clock time to reach a screen that stays.
        return follow(splash.get(), 15000);
    }

    /**
     * Waits until the activity starts another one, starts that one, and so on; returns the first that
     * stays (the splash always moves on; another activity stays once it has started nothing for a second).
     */
    public static Activity follow(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        // quietSince is the time of the last activity start, or of the beginning. A non-splash
        // activity that has gone more than 1000 ms since then without starting another is
        // accepted.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            settle(50);
            // Each call takes the intent off the queue, so an intent is followed once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Starts made through the application context are recorded on the application's
            // shadow, not the activity's, so both are checked.
            if (next == null) next = shadowOf(RuntimeEnvironment_application()).getNextStartedActivity();
            // An intent without a component is dropped, and that round counts as a round with no
            // start.
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> clazz = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> previous = CONTROLLERS.remove(activity);
                    if (previous != null) {
                        // as Android does, the activity that started another one is paused and stopped
                        previous.pause().stop();
                        // Only an activity that called finish is destroyed. A covered activity
                        // stays stopped, and its controller can still be taken back out.
                        if (activity.isFinishing()) previous.destroy();
                    }
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, next).setup();
                    activity = controller.get();
                    CONTROLLERS.put(activity, controller);
                    // Each new activity restarts the one-second quiet window.
                    quietSince = System.currentTimeMillis();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (!(activity instanceof SplashActivity) && !activity.isFinishing()
                    && System.currentTimeMillis() - quietSince > 1000) {
                break;
            }
        }
        // A last 200 ms of settling lets the accepted screen run its first posts and services
        // before it is returned.
        settle(200);
        return activity;
    }

    /**
     * Logs in from the login screen as its JavaScript would (LoginExample, off the main thread, like a
     * bridge call) and follows the app to the screen it opens.
     */
    public static Activity login(Activity loginActivity, String email, String password) throws Exception {
        final Exception[] failure = new Exception[1];
        // done[0] becomes true once the worker ends either way, and done[1] holds the login call's
        // result.
        final boolean[] done = new boolean[2];
        // The login call runs on a worker thread so that this thread can keep running the main
        // looper and services in 50 ms steps while the call is in progress.
        Thread thread = new Thread(() -> {
            try {
                done[1] = LoginExample.login((BaseActivity) loginActivity, email, password);
            } catch (Exception e) {
                failure[0] = e;
            }
            // This is set after success, refusal and exception alike, so the wait below always
            // ends once the worker has finished.
            done[0] = true;
        });
        thread.start();
        while (!done[0]) settle(50);
        // An exception thrown on the worker is rethrown here on the test thread.
        if (failure[0] != null) throw failure[0];
        if (!done[1]) throw new IllegalStateException("login refused for " + email);
        // The login activity's controller is still in CONTROLLERS, so follow pauses and stops it,
        // and destroys it if it finished, when the next screen starts.
        return follow(loginActivity, 15000);
    }

    /** The visible text of the screen, one line a text view. */
    public static String screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        // Lines come in depth-first order of the view tree, parents before children.
        return String.join("\n", lines);
    }

    private static void collect(View view, List<String> lines) {
        // isShown is false when this view or any ancestor is hidden, so returning here skips the
        // whole hidden subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Buttons and edit fields are TextViews too, so their text counts. Texts are trimmed,
            // and whitespace-only ones add no line.
            if (text != null && text.toString().trim().length() > 0) lines.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet has size 0, so a 480 by 800 bitmap is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent directory is created first, for example "target" for "target/screen.png".
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Shorthand for the application of the current Robolectric test.
     */
    private static android.app.Application RuntimeEnvironment_application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
