/*
 * Intercepts each incoming OneSignal push before it is shown. For a restricted event, pushes are
 * dropped for logged-out users unless a periodic logout time is set. Otherwise the payload is
 * stored in fields and then either triggers a content refresh for the entity named by its mode or
 * is saved locally as a push list entry. Finally it is displayed with the app's color, icon and
 * fallback title.
 */
package net.lanranor.notification;

import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

public class NotificationReceiver extends NotificationExtenderService {

    /**
     * These fields hold the push being processed and are read later by the extender lambda, so
     * they must be set before displayNotification is called.
     */
    private String mNotificationMessage;
    private String mNotificationTitle;
    private long mNotificationDate;
    private NotificationAdditionalData mNotificationAdditionalData;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        String value = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
        int logoutPeriodicTime = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        // The repeated event_restricted check is already true at that point, so the test reduces
        // to: restricted, not logged in, and a periodic time of 0 or less. An empty setting counts
        // as 0; a non-numeric one makes parseInt throw.
        if(ResourceManager.getFlag("event_restricted") && !User.isLoggedIn() && !(ResourceManager.getFlag("event_restricted") && logoutPeriodicTime > 0)) {
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = builder -> {
                return null;
            };
            // Returning true without calling displayNotification consumes the push, so no
            // notification is shown.
            return true;
        }
        OSNotificationPayload payload = receivedResult.payload;
        mNotificationMessage = payload.body;
        mNotificationTitle = payload.title;
        // Seconds since the epoch, used as both the publication date and the pin date of a saved
        // entry.
        mNotificationDate = Calendar.getInstance().getTimeInMillis() / 1000;
        mNotificationAdditionalData = NotificationAdditionalData.get(receivedResult.payload.additionalData);
        if(!TextUtils.isEmpty(mNotificationAdditionalData.getMode())){
            doRequests();
        }
        else{
            saveNotification();
        }
        OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = builder -> {
            builder.setColor(ResourceManager.getColor(R.color.list_section_color, mNotificationAdditionalData.getSlug()));
            String mode = mNotificationAdditionalData.getMode();
            // Mail pushes get the mail icon; any other mode, or an empty one, gets the generic
            // notification icon.
            builder.setSmallIcon(!TextUtils.isEmpty(mode) && mode.equals("mail") ? R.drawable.icon_mail : R.drawable.ic_menu_notification);
            // When the push has no title, the event name for its slug is used if one exists;
            // otherwise the builder's title is left as it is.
            if(TextUtils.isEmpty(mNotificationTitle)) {
                String eventTitle = ResourceManager.getString(R.string.event_name, mNotificationAdditionalData.getSlug());
                if(!TextUtils.isEmpty(eventTitle))
                    builder.setContentTitle(eventTitle);
            }
            return builder;
        };
        displayNotification(overrideSettings);
        return true;
    }

    private void saveNotification(){
        RawEntry rawEntry = new RawEntry();
        rawEntry.setId(mNotificationAdditionalData.getId());
        rawEntry.setType("push");
        rawEntry.setInfo(mNotificationMessage);
        rawEntry.setPubDate(mNotificationDate);
        rawEntry.setPinDate(mNotificationDate);
        rawEntry.setActive(1);

        RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(rawEntry);
        InsertionContentManager.INSTANCE.manageEntries(requestJson, mNotificationAdditionalData.getSlug());
    }

    private void doRequests(){
        String mode = mNotificationAdditionalData.getMode();
        String slug = mNotificationAdditionalData.getSlug();
        if(mode.equals("mail")) {
            RequestsManager.getMails(slug);
        }
        else {
            new ContentManager(slug).updateEntity(mode);
        }
        HashMap<String, List<Long>> dependency = mNotificationAdditionalData.getDependency();
        // Only person dependencies are fetched, one request per id; ids under any other key are
        // ignored.
        if(dependency.size() > 0){
            for (String entityKey : dependency.keySet()) {
                List<Long> idsList = dependency.get(entityKey);
                for (long id : idsList) {
                    if (entityKey.equals("person")) {
                        RequestsManager.getSinglePerson(id, slug);
                    }
                }
            }
        }
    }
    
}
