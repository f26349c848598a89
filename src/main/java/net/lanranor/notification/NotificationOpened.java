/*
 * Handles a tap on a OneSignal push by opening MainActivity with the push's mode as entity name,
 * its link as element id and its event slug, the same extras AlarmReceiver uses.
 */
package net.lanranor.notification;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.notification.model.NotificationAdditionalData;

public class NotificationOpened implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        NotificationAdditionalData additionalData = NotificationAdditionalData.get(result.notification.payload.additionalData);
        String mode = additionalData.getMode();
        String elementId = additionalData.getLink();
        Intent intent = new Intent(AppgradeApplication.getContext(), MainActivity.class);
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity to work from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("entity_name", mode);
        intent.putExtra("element_id", elementId);
        intent.putExtra("event_slug", additionalData.getSlug());
        AppgradeApplication.getContext().startActivity(intent);
    }
    
}
