package net.lanranor.contentmanager;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

/**
 * Runs a content update for one event and broadcasts UPDATE_ACTION once every request it started
 * has reported REQUEST_ACTION.
 */
public class EventContentManager extends IntentService
{
	public static final String REQUEST_ACTION = "REQUEST_DONE";
	public static final String UPDATE_ACTION = "UPDATE_DONE";
	public static final String EVENT_SLUG = "event_slug";

	private String mEventSlug;
	// Unknown until update() returns: no count of finished requests matches it before then.
	private int requestsCount = Integer.MAX_VALUE;
	private int requestsFinished = 0;


	public EventContentManager()
	{
		super("EventContentManager");
	}


	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		mEventSlug = workIntent.getStringExtra(EVENT_SLUG);

		// An empty or missing extra falls back to the current event.
		if(TextUtils.isEmpty(mEventSlug))
		{
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}

		// Registered before update() starts, so requests that finish early are still counted.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFinishedRequest, new IntentFilter(REQUEST_ACTION));
		ContentManager contentManager = new ContentManager(mEventSlug);
		// The real number of requests started, plus this service's own REQUEST_ACTION sent once the
		// count is stored: the receiver (on the main thread) sees the run end only after that one
		// and every request have reported, in whatever order they come.
		requestsCount = contentManager.update() + 1;
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(REQUEST_ACTION));
	}


	private BroadcastReceiver mFinishedRequest = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			requestsFinished++;

			if (isRequestsFinished())
			{
				// The counter is reset and the receiver unregistered, so sync completion is
				// recorded and announced once per run.
				requestsFinished = 0;
				User.saveSyncDate();
				Intent uiIntent = new Intent(UPDATE_ACTION);
				LocalBroadcastManager.getInstance(EventContentManager.this).sendBroadcast(uiIntent);
				LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
			}
		}


		private boolean isRequestsFinished()
		{
			return (requestsFinished == requestsCount);
		}
	};
}
