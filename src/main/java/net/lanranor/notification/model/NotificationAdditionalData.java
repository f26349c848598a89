/*
 * Turns the OneSignal additional data of a push into a holder whose fields always have a value.
 * get seeds the slug and id with defaults first, lets each JSON field that is present override
 * them, and turns the dependency object into a map from entity name to a list of ids. The getters
 * only read the result, and getDependency returns the field's own map rather than a copy.
 */
package net.lanranor.notification.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.lanranor.AppgradeApplication;

/**
 * The custom data of a push: the screen it opens (mode and link), its event, its id and the
 * elements it depends on, e.g. {"mode":"mail","link":"12","event_slug":"x","id":5,
 * "dependency":{"person":[3,4]}}. Missing values are empty; a push without an event belongs to
 * the app's event and one without an id is numbered by its arrival time.
 */
public class NotificationAdditionalData
{
    private String mMode = "";
    private String mLink = "";
    private String mSlug;
    private long mId;
    private HashMap<String, List<Long>> mDependency = new HashMap<>();

    public static NotificationAdditionalData get(JSONObject additionalData)
    {
        NotificationAdditionalData data = new NotificationAdditionalData();
        // Defaults are set before parsing, so a null payload, or one without event_slug or id,
        // still gives a slug and an id.
        data.mSlug = AppgradeApplication.getAppEventSlug();
        data.mId = System.currentTimeMillis();

        if (additionalData != null)
        {
            data.mMode = additionalData.optString("mode", "");
            data.mLink = additionalData.optString("link", "");
            data.mSlug = additionalData.optString("event_slug", data.mSlug);
            // optLong keeps the arrival-time default when id is absent or cannot be read as a
            // number.
            data.mId = additionalData.optLong("id", data.mId);

            JSONObject dependency = additionalData.optJSONObject("dependency");
            if (dependency != null)
            {
                Iterator<String> keys = dependency.keys();
                while (keys.hasNext())
                {
                    String entity = keys.next();
                    // A key whose value is not an array gets an empty list, because the ids !=
                    // null test in the loop condition stops the loop before it starts.
                    JSONArray ids = dependency.optJSONArray(entity);
                    List<Long> idList = new ArrayList<>();
                    for (int i = 0; ids != null && i < ids.length(); i++)
                    {
                        // optLong gives 0 for an element that is not a number, so
                        // {"person":[3,"x"]} becomes [3, 0].
                        idList.add(ids.optLong(i));
                    }
                    data.mDependency.put(entity, idList);
                }
            }
        }

        return data;
    }

    public String getMode()
    {
        return mMode;
    }

    public String getLink()
    {
        return mLink;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public long getId()
    {
        return mId;
    }

    public HashMap<String, List<Long>> getDependency()
    {
        return mDependency;
    }
}
