/*
 * Builds the Retrofit proxies that implement RalfRequest for the event server, each with its own
 * timeout client. Every endpoint goes through redirect while the adapter is built. The override
 * property is therefore read at that moment, not on each request.
 */
package net.lanranor.contentmanager;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;

import net.lanranor.BuildConfig;

import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit clients of the event server. Every server URL goes through redirect, so the
 * system property "lanranor.server" (e.g. http://127.0.0.1:8089) points the app at another server.
 */
public class RestManager {

    public static final String SERVER_PROPERTY = "lanranor.server";

    /**
     * Client of one event: the endpoint is RALF_ENDPOINT followed by the event slug.
     */
    public static RalfRequest createRalfClient(String eventSlug, int timeout) {
        // The slug is appended with no separator added.
        return createRalfClient(BuildConfig.RALF_ENDPOINT + eventSlug, eventSlug, timeout);
    }

    /**
     * Client of one event on a given endpoint, used as is (e.g. the backup endpoint).
     */
    public static RalfRequest createRalfClient(String url, String eventSlug, int timeout) {
        return createGenericClient(url, timeout);
    }

    /**
     * Client on any endpoint; timeout in seconds.
     */
    public static RalfRequest createGenericClient(String url, int timeout) {
        // Responses are parsed with a default Gson. Full request logging is on only when the
        // RESTFULL_LOG build flag is set.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(redirect(url))
                .setConverter(new GsonConverter(new Gson()))
                .setClient(new TimeoutClient(timeout))
                .setLogLevel(BuildConfig.RESTFULL_LOG ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(RalfRequest.class);
    }

    /**
     * With the system property "lanranor.server" set, replaces the scheme, host and port of the url
     * by its value and keeps the path and query; unset, returns the url as is.
     */
    public static String redirect(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        // The search starts after "://", so the scheme's own slashes are not taken as the start of
        // the path.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        int queryStart = url.indexOf('?', schemeEnd + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = (pathStart < 0) ? "" : url.substring(pathStart);
        // Trailing slashes are dropped, so a server ending in "/" followed by "/path" gives one
        // slash, not two.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }

    /**
     * Connection client with the same connect and read timeout.
     */
    private static class TimeoutClient extends UrlConnectionClient {

        private final int mTimeoutMillis;

        TimeoutClient(int timeoutSeconds) {
            // The connect and read limits apply separately, so connecting plus a slow answer can
            // take longer in total than this value.
            mTimeoutMillis = timeoutSeconds * 1000;
        }

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);
            connection.setConnectTimeout(mTimeoutMillis);
            connection.setReadTimeout(mTimeoutMillis);
            return connection;
        }
    }
}
