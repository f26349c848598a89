/*
 * Checks an email and password hash against a remote validation endpoint for one event. It posts
 * them as JSON together with the event id, then reports the result through the callback on the
 * calling thread before returning.
 */
package net.lanranor.auth;

import net.lanranor.R;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.util.ResourceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Auth
{
	public static interface SigninCallback
	{
		public void onCallback(boolean isAuthorized);
	}


	/**
	 * Blocks while the HTTP request runs. The callback receives true only after a 2xx response.
	 */
	public static void signin(String eventSlug, final String email, final String passHash, final SigninCallback callback)
	{
		final String url = RestManager.redirect("https://auth.eventhub.example" + "/api/validateEmailPassHash");
		String eventId = ResourceManager.getString(R.string.event_id, eventSlug);

		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("eventId", eventId);
			jsonObj.put("email", email);
			jsonObj.put("passHash", passHash);

			HttpPost request = new HttpPost(url);
			StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
			request.setEntity(se);
			request.addHeader("Content-Type", "application/json");

			HttpResponse httpResponse = ((HttpClient) new DefaultHttpClient()).execute(request);
			if(httpResponse != null)
			{
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only the status code decides the result; the response body is never read.
				if(statusCode >= 200 && statusCode < 300)
				{
					callback.onCallback(true);
					return;
				}
			}
		}
		catch(Exception e)
		{
		}

		// Reached on a null response, on a non-2xx status, or on any exception thrown inside the
		// try block. Each of these is reported as not authorized.
		callback.onCallback(false);
	}
}
