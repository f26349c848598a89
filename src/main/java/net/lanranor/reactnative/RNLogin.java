/*
 * Takes the result of the React Native login flow back into the native app. confirmLogin parses
 * the API answer and copies the hash and email into the fields that save reads. save stores the
 * credentials in a SharedPreferences file named by the event slug and registers the person.
 * confirmLogin then broadcasts LOGIN_BROADCAST, refreshes that event's content and, when asked,
 * leaves the login screen. logout clears the user, sends the same broadcast, and reopens the login
 * screen.
 */
package net.lanranor.reactnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;

import java.util.Objects;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.NotificationManager;

public class RNLogin extends ReactContextBaseJavaModule {

    RNLogin(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void confirmLogin(String responseApiJson, String slugEvent, Boolean isFinish) {
        UserResponse userResponse = new Gson().fromJson(responseApiJson, UserResponse.class);
        try {
            // An answer for an event where the user has no person carries none; save skips it then.
            if (userResponse.person != null) {
                userResponse.person.setActive(1);
            }
            // save reads pass_hash and name, so these copies must come before it; the stored
            // username is the email.
            userResponse.pass_hash = userResponse.passHash;
            userResponse.name = userResponse.email;

            save(userResponse, slugEvent);
            // The broadcast is sent after save has committed, so receivers see the new
            // preferences.
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(MainActivity.LOGIN_BROADCAST));
            ContentManager contentManager = new ContentManager(slugEvent);
            contentManager.update();


            if (isFinish) {
                Activity activity = getReactApplicationContext().getCurrentActivity();

                // A slug that is neither the app's event nor the current event is treated as a
                // subevent and entered through SubeventManager, which needs the current activity
                // to be a BaseActivity. Otherwise the activity is finished and MainActivity is
                // started again.
                if (!slugEvent.equals(AppgradeApplication.getAppEventSlug()) &&
                        !slugEvent.equals(AppgradeApplication.getCurrentEventSlug())) {
                    Subevent subevent = Subevent.retrieveData(slugEvent);
                    SubeventManager.Companion.init(subevent, (BaseActivity) Objects.requireNonNull(activity)).accessEvent();
                } else {
                    activity.finish();
                    activity.startActivity(new Intent().setClass(activity, MainActivity.class));
                }

            }
        } catch (Exception ex) {
        }
    }

    @ReactMethod
    public void logout() {
        User.logout();
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(MainActivity.LOGIN_BROADCAST));
        Activity activity = getReactApplicationContext().getCurrentActivity();
        // Navigation is posted to the activity's UI thread because bridge methods run off the main
        // thread.
        activity.runOnUiThread(() -> NavigationManager.INSTANCE.open((BaseActivity) activity, "login", "login"));
    }

    /**
     * Writes the login into a preferences file named by the event slug, so a login for one event
     * leaves other events' stored logins untouched. All values, including the participant id, are
     * written in one commit at the end.
     */
    private void save(UserResponse user, String eventSlug) {
        Context context = AppgradeApplication.getContext();

        SharedPreferences preferences = context.getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userUsername", user.name);
        editor.putString("userLastUsername", user.name);
        editor.putString("userAuthorization", user.pass_hash);
        editor.putString("userId", String.valueOf(user.id));
        editor.putBoolean("userLoggedIn", true);

        Crashlytics.setUserIdentifier(user.id);

        RawPerson person = user.person;
        if (person != null) {

            // Only when the answer carries a person: the participant id is stored, the person is
            // inserted for this event, and notifications are subscribed for that event and id.
            editor.putLong("userParticipantId", person.getId());
            RequestJson json = InsertionContentManager.INSTANCE.createListItem(person);
            InsertionContentManager.INSTANCE.managePersons(json, eventSlug);
            NotificationManager.subscribe(eventSlug, person.getId());

            Crashlytics.setUserEmail(person.getEmail());
            Crashlytics.setUserName(person.getName());
        }
        editor.commit();
    }

    @Override
    public String getName() {
        return "RNLogin";
    }
}
