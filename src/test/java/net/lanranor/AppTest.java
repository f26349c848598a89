package net.lanranor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run a job from the app's start, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /** The stand-in's users (stubs/server/event.json). */
    protected static final String USER = "ana@demo.test";
    protected static final String OTHER_USER = "bruno@demo.test";
    protected static final String PASSWORD = "demo123";
    /** The stand-in's API of a user of its event, as /user/{uid}/... (ana is 7, bruno 8, eva 11). */
    protected static final String USER_API = "/api/v2/event/demo-event/user/";

    /** Each test begins on the stand-in's data as event.json gives it: what earlier tests changed there is gone. */
    @Before
    public void startServer() throws Exception {
        AppDriver.newServer();
    }

    /**
     * A phone starts each run in a new process: the singletons that outlive Robolectric's reset of the
     * Application (the local broadcast manager bound to the old one, the open database) go with it.
     */
    @After
    public void endProcess() throws Exception {
        for (Object[] singleton : new Object[][]{{LocalBroadcastManager.class, "mInstance"}, {AppgradeDatabase.class, "sDatabase"}}) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Begins the test on a new stand-in server whose data is event.json with this one text replaced. */
    protected static void serve(String text, String replacement) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/event.json")), StandardCharsets.UTF_8);
        assertEquals(text, json.indexOf(text), json.lastIndexOf(text));
        File data = File.createTempFile("event", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("lanranor.stubserver.data", data.getPath());
        try {
            AppDriver.newServer();
        } finally {
            System.clearProperty("lanranor.stubserver.data");
        }
    }

    /** Starts the app from its launcher: the login screen, as the stand-in's event asks for login. */
    protected Activity start() {
        return AppDriver.startApp();
    }

    /** Starts the app and logs in as the given user: the main screen. */
    protected MainActivity startLoggedIn(String email) throws Exception {
        Activity activity = start();
        if (activity instanceof LoginActivity) activity = AppDriver.login(activity, email, PASSWORD);
        return (MainActivity) activity;
    }

    protected MainActivity startLoggedIn() throws Exception {
        return startLoggedIn(USER);
    }

    /** Opens a menu mode (and link) as a tap in the drawer does, and returns the screen it shows. */
    protected Fragment open(BaseActivity activity, String mode, String link) {
        NavigationManager.INSTANCE.open(activity, mode, link);
        AppDriver.settle(1500);
        return shown(activity);
    }

    /** Opens a screen as a user does: taps the left drawer's item of that title; returns the screen it shows. */
    protected Fragment fromMenu(MainActivity main, String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                tapMenuItem(main, menu.getItem(i));
                settle(1500);
                return shown(main);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Opens the left drawer, taps the item and lets the drawer slide shut. */
    protected static void tapMenuItem(MainActivity main, MenuItem item) {
        main.getDrawerLayout().openDrawer(Gravity.START, false);
        settle(100);
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(item.getItemId(), 0);
        drawFrames(main, () -> main.getDrawerLayout().isDrawerVisible(Gravity.START));
    }

    /** Draws the window's frames, as the phone's screen does, while a drawer slides (at most a second). */
    protected static void drawFrames(MainActivity activity, BooleanSupplier sliding) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50 && sliding.getAsBoolean(); frame++) {
            settle(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The one id in a stand-in's answer of ids, such as [12]. */
    protected static long id(String ids) {
        return Long.parseLong(ids.replaceAll("[^0-9]", ""));
    }

    /** Another user's phone talking to the stand-in. */
    protected static String call(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("lanranor.server") + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString(StandardCharsets.UTF_8);
    }

    /** The fragment in the activity's content frame. */
    protected Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void settle(long millis) {
        AppDriver.settle(millis);
    }

    protected static String text(Activity activity) {
        return AppDriver.screenText(activity);
    }

    protected static void click(View view) {
        view.performClick();
        AppDriver.settle(500);
    }

    /**
     * Taps the view and leaves the app (Home) before the server's answer is handled, then comes back
     * to it a while later, as a phone's user may while a send is under way.
     */
    protected static void tapAndLeave(Activity activity, View view) {
        view.performClick();
        AppDriver.controller(activity).pause().stop();
        settle(2000);
        AppDriver.controller(activity).restart().resume();
        settle(500);
    }

    /** The first shown text view whose text contains the given text. */
    protected static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of that class in the tree of a view (the view itself included) that passes the test, or null. */
    protected static <T extends View> T find(View view, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the cell that shows exactly this text: the nearest view with a click listener that holds it. */
    protected static void clickCell(View root, String text) {
        View view = find(root, TextView.class, shown -> shown.isShown() && shown.getText().toString().equals(text));
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue(text + " is not clickable", view != null);
        click(view);
    }

    /** Taps the given text: the row of a list that holds it, or its first clickable view. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle(500);
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    // The phone's part for an activity started for a result: the caller is paused and stopped,
    // the started activity runs, and once it finishes its result goes back to the caller.
    private ShadowActivity.IntentForResult mRequest;

    protected <T extends Activity> T launched(Activity caller, Class<T> clazz) {
        mRequest = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(clazz.getName(), mRequest.intent.getComponent().getClassName());
        AppDriver.controller(caller).pause().stop();
        return Robolectric.buildActivity(clazz, mRequest.intent).setup().get();
    }

    protected void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(mRequest.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.controller(caller).restart().resume();
        settle(1000);
    }
}
