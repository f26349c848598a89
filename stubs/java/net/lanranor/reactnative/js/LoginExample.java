// Stands in for the app's JavaScript login screen (index.android.bundle), which the project does not hold: one example of its call, no screen.
package net.lanranor.reactnative.js;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import net.lanranor.framework.app.BaseActivity;
import net.lanranor.reactnative.RNConfig;
import net.lanranor.reactnative.RNLogin;

/**
 * What the login screen does when the user taps "login": it posts the email and password to the
 * login server named by RNConfig's abraURL and hands the answer to RNLogin.confirmLogin. Like a
 * bridge call it blocks, so it runs off the main thread.
 */
public class LoginExample {

    public static boolean login(BaseActivity activity, String email, String password) throws Exception {
        ReactApplicationContext reactContext = activity.getReactInstanceManager().getCurrentReactContext();
        Map<String, Object> constants = reactContext.getNativeModule(RNConfig.class).getConstants();
        String eventSlug = (String) constants.get("eventId");

        JSONObject body = new JSONObject();
        body.put("event", eventSlug);
        body.put("email", email);
        body.put("password", password);

        HttpURLConnection connection = (HttpURLConnection) new URL(constants.get("abraURL") + "/api/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }

        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            connection.disconnect();
            return false;
        }

        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
        }
        connection.disconnect();

        reactContext.getNativeModule(RNLogin.class).confirmLogin(answer.toString("UTF-8"), eventSlug, true);
        return true;
    }
}
