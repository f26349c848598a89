/*
 * Splash screen that waits for two conditions before leaving: the splash timer must have elapsed
 * and the app configuration must be ready. Readiness comes either from a stored not-first-run flag
 * or from a "config_broadcast". The timer task and the receiver each set their own flag under a
 * lock on the activity and call callNextActivity only when the other flag is already set, so
 * whichever finishes last moves on. callNextActivity then routes to MainActivity or LoginActivity,
 * or to MainActivity with deep-link extras when a deep-link slug is set.
 */
package net.lanranor.appgrade.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.AppContentManager;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class SplashActivity extends Activity
{
    /**
     * Static, so one timer thread is shared by every instance; each onStart schedules a fresh task
     * on it.
     */
    private static final Timer TIMER = new Timer();
    private boolean isAllDataConfigured = false;
    /**
     * Set by the timer task when the splash delay has elapsed.
     */
    private boolean isNextActivityAlreadyCalled = false;
    private String mSlugFromDeepLink = "";
    private String mModeFromDeepLink = "";
    private String mLinkFromDeepLink = "";
    private TimerTask mTimerTask;

    private BroadcastReceiver mMetaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Locking on the activity pairs with the timer task, so the two flags are read and
            // written together and neither side misses the other.
            synchronized (SplashActivity.this)
            {
                isAllDataConfigured = true;

                if (isNextActivityAlreadyCalled)
                {
                    callNextActivity();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs before the timer is scheduled, so a returning user already counts as configured
        // when the timer fires.
        checkIsDataIsConfigured();

        configureSplash();

        configureTimer();

        User.saveSyncDate();

        startService(new Intent(this, AppContentManager.class));
    }

    @Override public void onNewIntent(Intent intent)
    {
        // Stores the new intent so that later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent);
    }

    private void checkIsDataIsConfigured()
    {
        SharedPreferences preferences = getSharedPreferences("application-preferences", Context.MODE_PRIVATE);
        // A missing key counts as a first run; only an explicit false marks the data as already
        // configured.
        boolean isFirstRunning = preferences.getBoolean("isFirstRunning", true);

        if (!isFirstRunning)
        {
            isAllDataConfigured = true;
        }
    }

    private void callNextActivity()
    {
        // Sleeps 300 ms on the calling thread, either the timer thread or the receiver's thread,
        // then finishes before starting the next screen.
        SystemClock.sleep(300);
        finish();

        if (mSlugFromDeepLink.isEmpty())
        {
            Class clazz;

            // Without a deep link, users who may skip login go to MainActivity and everyone else
            // goes to LoginActivity.
            if (isLoginDisableOrUserLoggedIn())
            {
                clazz = MainActivity.class;
            }
            else
            {
                clazz = LoginActivity.class;
            }

            startActivity(new Intent().setClass(this, clazz));
        }
        else
        {
            Intent intent = new Intent().setClass(this, MainActivity.class);

            // Clears the existing task and starts MainActivity in a new one, carrying the slug and
            // a deep-link marker; entity_name and element_id are added only when both mode and
            // link are non-empty.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("event_slug", mSlugFromDeepLink);
            intent.putExtra("isDeepLink", true);

            if (!mModeFromDeepLink.isEmpty() && !mLinkFromDeepLink.isEmpty())
            {
                intent.putExtra("entity_name", mModeFromDeepLink);
                intent.putExtra("element_id", mLinkFromDeepLink);
            }

            startActivity(intent);
        }
    }

    private boolean isLoginDisableOrUserLoggedIn()
    {
        // True when login is disabled, when the user is logged in, or when an event other than the
        // app event is current and is not restricted. For example, current "a", app "b" and
        // unrestricted goes straight to MainActivity.
        return ResourceManager.getFlag("event_login_disable") || User.isLoggedIn() || (!AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug()) && !ResourceManager.getFlag("event_restricted"));
    }

    private boolean isLoginDisableOrUserLoggedInCont()
    {
        return ResourceManager.getFlag("event_login_disable", mSlugFromDeepLink) || User.isLoggedIn() || (!AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug()) && !ResourceManager.getFlag("event_restricted", mSlugFromDeepLink));
    }

    private void configureSplash()
    {
        ImageView imageViewSplashBackground = findViewById(R.id.imageViewSplashBackground);
        imageViewSplashBackground.setImageResource(R.drawable.bg_splash);

        ImageView imageViewSplashContent = findViewById(R.id.imageViewSplashContent);
        imageViewSplashContent.setImageResource(R.drawable.splash_content);
    }

    private void configureTimer()
    {
        TimerTask timerTask = new TimerTask()
        {

            @Override
            public void run()
            {
                synchronized (SplashActivity.this)
                {
                    isNextActivityAlreadyCalled = true;

                    if (isAllDataConfigured)
                    {
                        callNextActivity();
                    }
                }
            }
        };

        mTimerTask = timerTask;
        // The delay is the splash_time string read with Integer.parseInt and used as milliseconds.
        TIMER.schedule(timerTask, Integer.parseInt(ResourceManager.getString(R.string.splash_time)));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The receiver listens only between onResume and onPause, so a broadcast sent while paused
        // is not received here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMetaReceiver, new IntentFilter("config_broadcast"));
    }

    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMetaReceiver);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Cancels the pending task so a stopped splash never navigates; the next onStart schedules
        // a new one and restarts the full delay.
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        super.onStop();
    }
}
