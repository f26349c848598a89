/*
 * Forwards each tracked event to Keen IO asynchronously through one KeenClient per provider, with
 * Gson handling JSON and Android's network status handler attached. The project holds the ids and
 * keys given to the constructor.
 */
package net.lanranor.analytics.providers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.keen.client.android.AndroidNetworkStatusHandler;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenJsonHandler;
import io.keen.client.java.KeenProject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import net.lanranor.contentmanager.RestManager;

/**
 * Sends events to a Keen IO project, one collection per event name. Keen's server address goes
 * through the server setting like every other server URL.
 */
public class KeenProvider implements AnalyticsProvider
{
    private final KeenClient mClient;
    private final KeenProject mProject;

    public KeenProvider(Context context, String projectId, String writeKey, String readKey)
    {
        // Subclassing the Builder anonymously is how the default JSON handler gets replaced, and
        // it has to be in place before build().
        mClient = new KeenClient.Builder()
        {
            @Override
            protected KeenJsonHandler getDefaultJsonHandler()
            {
                return new GsonJsonHandler();
            }
        }.withNetworkStatusHandler(new AndroidNetworkStatusHandler(context)).build();
        // The base URL is read back from the built client and rewritten, so this step must come
        // after build() and before any event is sent.
        mClient.setBaseUrl(RestManager.redirect(mClient.getBaseUrl()));
        mProject = new KeenProject(projectId, writeKey, readKey);
    }

    @Override
    public void track(String collection, Map<String, Object> properties)
    {
        // Both nulls mean no extra Keen properties and no callback, so a failed send is not
        // reported back here.
        mClient.addEventAsync(mProject, collection, properties, null, null);
    }

    /**
     * Keen's own JSON handler needs Jackson; Gson, which the app already uses, does the same job.
     */
    private static class GsonJsonHandler implements KeenJsonHandler
    {
        private final Gson mGson = new Gson();

        @Override
        public Map<String, Object> readJson(Reader reader) throws IOException
        {
            // The anonymous TypeToken keeps the generic type, so Gson produces a Map<String,
            // Object>; under Gson's defaults, numbers in it come back as Double.
            return mGson.fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
        }

        @Override
        public void writeJson(Writer writer, Map<String, ?> value) throws IOException
        {
            mGson.toJson(value, writer);
            writer.flush();
        }
    }
}
