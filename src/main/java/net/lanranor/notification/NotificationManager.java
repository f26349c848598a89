/*
 * Tags this device in OneSignal so that pushes can reach everyone subscribed to an event, or one
 * participant of it. subscribe sends the event tag, and the participant tag when an id is known,
 * in one sendTags call. unsubscribe deletes both keys together, whether or not the participant key
 * was ever set.
 */
package net.lanranor.notification;

import com.onesignal.OneSignal;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import net.lanranor.model.User;

/**
 * Push segmentation through OneSignal tags: a device subscribed to an event carries the tag
 * "<eventSlug>" = "1", and, while a participant is logged in to it, "<eventSlug>_participant" =
 * the participant id, so pushes can target an event or one of its participants.
 */
public class NotificationManager
{
    private static final String PARTICIPANT_SUFFIX = "_participant";

    public static void subscribe(String eventSlug)
    {
        // Uses the participant id that User keeps for this event, so the participant tag follows
        // whoever is logged in to it.
        subscribe(eventSlug, User.getParticipantId(eventSlug));
    }

    public static void subscribe(String eventSlug, long participantId)
    {
        try
        {
            JSONObject tags = new JSONObject();
            tags.put(eventSlug, "1");
            // An id of 0 or below stands for no participant, so only the event tag is sent:
            // subscribe("x", 0) sends {"x":"1"}.
            if (participantId > 0)
            {
                tags.put(eventSlug + PARTICIPANT_SUFFIX, String.valueOf(participantId));
            }
            OneSignal.sendTags(tags);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void unsubscribe(String eventSlug)
    {
        OneSignal.deleteTags(Arrays.asList(eventSlug, eventSlug + PARTICIPANT_SUFFIX));
    }
}
