/*
 * Logs the user out of events when MainActivity resumes while the app is visible and a new sign-in
 * reports true. Visibility comes from counting started against stopped activities. On each such
 * resume it gathers the app's event slug plus every stored subevent slug and reads a username and
 * authorization for each from SharedPreferences named after the slug. It runs Auth.signin for each
 * pair on a background thread, and the result is handled on the main thread. A logout from the
 * current event or a restricted app event also moves the user to another event or to login.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.auth.Auth;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;

public class LogoutBannedUserManager implements Application.ActivityLifecycleCallbacks {
	/**
	 * Both counters only grow; the app counts as visible while started exceeds stopped, e.g. 3
	 * starts and 2 stops.
	 */
	private int started;
	private int stopped;
	/**
	 * The sign-in callbacks read this field when they run, so a later resume of MainActivity also
	 * redirects callbacks that are still pending.
	 */
	private MainActivity mainActivity;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if(activity instanceof MainActivity && isApplicationVisible())
		{
			mainActivity = (MainActivity)activity;
			ArrayList<String> eventSlugList = new ArrayList<String>();
			eventSlugList.add(AppgradeApplication.getAppEventSlug());
			Cursor cursorSubevents = AppgradeDatabase.getInstance().retrieveAllSubevents();
			while(cursorSubevents.moveToNext()) {
				eventSlugList.add(cursorSubevents.getString(cursorSubevents.getColumnIndex("slug")));
			}	
			cursorSubevents.close();
			for(String eventSlug : eventSlugList) {
				SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
				String userUsername = prefs.getString("userUsername", "");
				String userAuthorization = prefs.getString("userAuthorization", "");
				// Only slugs with both a stored username and a stored authorization are checked.
				if(!TextUtils.isEmpty(userUsername) && !TextUtils.isEmpty(userAuthorization)) {
					ThreadHelperKt.runOnBackground(() -> Auth.signin(eventSlug, userUsername, userAuthorization,
							status -> mainActivity.runOnUiThread(() -> {
								// On true the event is logged out. For a restricted app event the
								// current slug is reset, the event changes and login opens in a
								// new task. For a restricted subevent that is current, the parent
								// event is prepared. For an unrestricted current event, the event
								// changes.
								if (status) {
									User.logoutFromEvent(eventSlug);
									if (ResourceManager.getFlag("event_restricted", eventSlug)) {
										if (eventSlug.equals(AppgradeApplication.getAppEventSlug())) {
											AppgradeApplication
													.setCurrentEventSlug(AppgradeApplication.getAppEventSlug());
											mainActivity.changeEvent();
											Intent i = new Intent().setClass(mainActivity,
													LoginActivity.class);
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
													| Intent.FLAG_ACTIVITY_NEW_TASK);
											mainActivity.startActivity(i);
										} else {
											if (eventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
												mainActivity.prepareToChangeEvent(Subevent.retrieveParentSlug(eventSlug));
											}
										}
									} else {
										if (eventSlug.equals(AppgradeApplication
												.getCurrentEventSlug())) {
											mainActivity.changeEvent();
										}
									}
								}
							})));
				}
			}
		}
	}

	/**
	 * True while more activities have started than stopped.
	 */
	private boolean isApplicationVisible() {
		return started > stopped;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		// Ignore
	}

	@Override
	public void onActivityStarted(Activity activity) {
		++started;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
	}
}
