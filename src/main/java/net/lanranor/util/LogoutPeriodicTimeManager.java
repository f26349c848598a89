/*
 * Works only once it is registered on the application for activity lifecycle callbacks. started
 * and stopped count every activity start and stop. Equal counts after a stop mean no activity is
 * visible, and the time is stored then; a difference of one right after a start marks the return,
 * and the check runs then. The check uses up the stored time, compares the gap with the configured
 * limit and, for a logged-in user of the app event who is outside the login screen, logs out and
 * restarts at LoginActivity.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.SplashActivity;
import net.lanranor.model.User;

/**
 * Logs the user out when the app comes back after staying in the background longer than the app
 * event's logout_periodic_time (seconds; 0 or unset turns it off), and restarts at LoginActivity.
 * The time the app went to the background is kept in the app event's preferences under
 * app_enters_background_timestamp, which LoginActivity resets.
 */
public class LogoutPeriodicTimeManager implements Application.ActivityLifecycleCallbacks {
	public static final String BACKGROUND_TIMESTAMP = "app_enters_background_timestamp";

	/**
	 * Both counters only grow; their difference is the number of activities that have started and
	 * not yet stopped.
	 */
	private int started;
	private int stopped;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		++started;
		// The first activity started after all were stopped: the app returns to the foreground.
		if (started - stopped == 1) {
			// Switching from A to B starts B while A is still started, so the difference becomes 2
			// and no check runs. The stored time lives in preferences, so the first start of a new
			// process is checked as well.
			checkLogout(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
		if (started == stopped) {
			// The time is in epoch milliseconds; apply writes it in the background without
			// blocking the stop.
			getPreferences().edit().putLong(BACKGROUND_TIMESTAMP, System.currentTimeMillis()).apply();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	private void checkLogout(Activity activity) {
		SharedPreferences preferences = getPreferences();
		long backgroundTimestamp = preferences.getLong(BACKGROUND_TIMESTAMP, 0);
		// 0 means nothing was stored or it was already handled, so there is nothing to check.
		if (backgroundTimestamp <= 0) {
			return;
		}
		// The stored time is cleared before the decision, so each background period is checked
		// once, whatever the outcome.
		preferences.edit().putLong(BACKGROUND_TIMESTAMP, 0).apply();

		long logoutPeriodicTime = getLogoutPeriodicTime();
		String appEventSlug = AppgradeApplication.getAppEventSlug();
		// With a limit of 600 s, a gap of 601000 ms logs out and a gap of 599000 ms does not;
		// because the stored time was already cleared, the next return starts from a new
		// background time.
		if (logoutPeriodicTime > 0
				&& System.currentTimeMillis() - backgroundTimestamp >= logoutPeriodicTime * 1000
				&& User.isLoggedIn(appEventSlug)
				&& !(activity instanceof LoginActivity)) {
			User.logout();
			// The current event is switched back to the app event, whose login was the one
			// checked.
			AppgradeApplication.setCurrentEventSlug(appEventSlug);
			// The splash screen goes on to the login screen by itself once the user is logged out.
			if (activity instanceof SplashActivity) {
				return;
			}
			Intent intent = new Intent(activity, LoginActivity.class);
			// CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return
			// to a logged-in screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	private static long getLogoutPeriodicTime() {
		// Read through ResourceManager, so the event's config value takes precedence over a string
		// resource of the same name.
		String value = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			// A value that is not a whole number, such as "10.5", turns the logout off just like
			// an unset value.
			return 0;
		}
	}

	private static SharedPreferences getPreferences() {
		// The preferences file is named after the app event slug; Onboarding uses the same file.
		return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
	}
}
