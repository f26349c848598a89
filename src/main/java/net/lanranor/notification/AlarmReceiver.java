/*
 * Turns a fired alarm broadcast into a system notification that opens MainActivity on the alarm's
 * element when tapped. The alarm payload is six strings read by position, and the activity
 * receives the same three extra keys that NotificationOpened sets, so both entry points reach it
 * alike.
 */
package net.lanranor.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

public class AlarmReceiver extends BroadcastReceiver {

	public static String EXTRA_KEY_ALARM_MESSAGE = "alarm_message";
	private static final String CHANNEL_ID = "alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			CharSequence title;
			CharSequence message;
			CharSequence alarmId;
			CharSequence entityName;
			CharSequence alarmType;
			CharSequence slug;

			String[] message_arr = null;
			List<String> message_list = null;

			// the alarm message may arrive either as an ArrayList or as a plain array
			message_list = intent.getStringArrayListExtra(EXTRA_KEY_ALARM_MESSAGE);
			if(message_list != null) {
				// Positions are fixed: title, message, alarm id, entity name, alarm type, event
				// slug; a shorter list or a missing extra throws, the catch below swallows it, and
				// no notification appears.
				title = message_list.get(0);
				message = message_list.get(1);
				alarmId = message_list.get(2);
				entityName = message_list.get(3);
				alarmType = message_list.get(4);
				slug = message_list.get(5);
			}
			else{
				message_arr = intent.getStringArrayExtra(EXTRA_KEY_ALARM_MESSAGE);
				title = message_arr[0];
				message = message_arr[1];
				alarmId = message_arr[2];
				entityName = message_arr[3];
				alarmType = message_arr[4];
				slug = message_arr[5];
			}

			long timestamp = System.currentTimeMillis();

			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intentAlarm = new Intent(context, MainActivity.class);
			intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentAlarm.putExtra("event_slug", slug);
			intentAlarm.putExtra("element_id", alarmId);
			intentAlarm.putExtra("entity_name", entityName);

			int iconResource = ResourceManager.getDetailIcon(alarmType.toString());
			// Zero means no icon resource was found for this alarm type, so the generic alarm icon
			// is used.
			if (iconResource == 0)
				iconResource = R.drawable.icon_alarm;

			// The current time cast to int serves as the request code, so successive alarms get
			// separate PendingIntents instead of sharing one; FLAG_ONE_SHOT lets each be used
			// once.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int) timestamp, intentAlarm, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = new Notification.Builder(context);
			// Since Android 8 a notification without a channel is not shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNM != null) {
				// Creating a channel whose id already exists does not make a second one, so
				// repeating this on every alarm adds no channels.
				mNM.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId(CHANNEL_ID);
			}
			builder.setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(iconResource)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setContentIntent(contentIntent)
					.setAutoCancel(true);

			if (mNM != null) {
				// The alarm id doubles as the notification id, so a later alarm with the same id
				// replaces the earlier notification; a non-numeric id throws NumberFormatException
				// and nothing is shown.
				mNM.notify(Integer.parseInt(alarmId.toString()), builder.build());
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
