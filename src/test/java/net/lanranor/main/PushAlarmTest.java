/*
 * Checks that opening a push notification and firing a session alarm both lead to the right
 * screen. Push payloads are built by hand as OneSignal objects whose additionalData holds a mode
 * and a link, and are passed straight to NotificationOpened. The alarm test favourites a session,
 * sends the scheduled alarm's PendingIntent and then the content intent of the notification it
 * produced. After each step, AppDriver.follow picks up the activity that was started.
 */
package net.lanranor.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import net.lanranor.AppDriver;
import net.lanranor.AppTest;
import net.lanranor.R;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.notification.NotificationOpened;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes and session alarms. */
public class PushAlarmTest extends AppTest {

    @Test
    public void anOpenedPushOpensItsScreen() throws Exception {
        MainActivity main = startLoggedIn();
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // Only additionalData is filled in: mode picks the kind of screen and link the entity,
        // here a person whose detail is expected.
        result.notification.payload.additionalData = new JSONObject().put("mode", "person").put("link", "102");
        new NotificationOpened().notificationOpened(result);
        Activity opened = AppDriver.follow(main, 8000);
        assertTrue(opened instanceof MainActivity);
        Fragment fragment = shown((MainActivity) opened);
        assertTrue(String.valueOf(fragment), fragment instanceof PersonDetailFragment);
        assertTrue(text(opened), text(opened).contains("Bruno Costa"));

        // a mail push opens the thread over the mail list
        result.notification.payload.additionalData = new JSONObject().put("mode", "mail").put("link", "1501");
        new NotificationOpened().notificationOpened(result);
        // The second push is followed from the activity the first one opened; going back from its
        // thread must land on the mail list, so that list has to be under the thread.
        MainActivity mail = (MainActivity) AppDriver.follow(opened, 8000);
        assertTrue(String.valueOf(shown(mail)), shown(mail) instanceof MailThreadFragment);
        mail.onBackPressed();
        settle(500);
        assertTrue(String.valueOf(shown(mail)), shown(mail) instanceof MailFragment);
    }

    @Test
    public void aSessionAlarmShowsItsNotification() throws Exception {
        MainActivity main = startLoggedIn();
        open(main, "ongoing", "502");
        // Favouriting the session is expected to schedule the alarm read below;
        // getNextScheduledAlarm returns null when nothing is scheduled.
        shadowOf(main).clickMenuItem(R.id.menu_favorite);
        settle(500);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent is sent at once instead of at its set time; exactly one
        // notification must result, titled with the session's name.
        alarm.operation.send();
        settle(500);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Design workshop", shadowOf(shown.get(0)).getContentTitle().toString());

        // a tap on it opens the session
        shown.get(0).contentIntent.send();
        // The intent's activity is followed from main and has to show the session's detail.
        MainActivity session = (MainActivity) AppDriver.follow(main, 8000);
        assertTrue(String.valueOf(shown(session)), shown(session) instanceof OnGoingDetailFragment);
    }
}
