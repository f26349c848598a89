/*
 * Login screen that hosts a React Native "login" fragment inside a themed action bar and status
 * bar. onCreate picks the theme from the main text color before any view is created, clears the
 * stored background timestamp, and passes both the current and the app event slugs, with their
 * session UUIDs, to the fragment. A Skip menu item, offered only for unrestricted events, leaves
 * for MainActivity. Back navigation pops the fragment stack and logs a logged-in user out when
 * fewer than two entries remain.
 */
package net.lanranor.appgrade.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.User;
import net.lanranor.reactnative.ReactNativeFragment;
import net.lanranor.util.ResourceManager;

public class LoginActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        int mainTextColor = ResourceManager.getColor(R.color.main_text_color);

        // setTheme must run before super.onCreate and setContentView to take effect. White main
        // text selects Theme_Lanranor; any other color selects the light theme.
        if (mainTextColor == Color.parseColor("#ffffff"))
        {
            setTheme(R.style.Theme_Lanranor);
        }
        else
        {
            setTheme(R.style.Theme_LanranorLight);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getAppEventSlug(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Resets the background timestamp to 0 in the preferences file named by the app event
        // slug; commit writes it synchronously before the fragment is set up.
        editor.putLong("app_enters_background_timestamp", 0);
        editor.commit();

        configActionBar();

        String currentEventSlug = AppgradeApplication.getCurrentEventSlug();
        String eventSlug = AppgradeApplication.getAppEventSlug();

        String title = "login";

        // The fragment receives the current event and the app (parent) event, each with the UUID
        // of its own user session.
        Bundle params = new Bundle();
        params.putString("eventId", currentEventSlug);
        params.putString("parentEventId", eventSlug);
        params.putString("eventUUID", AppgradeApplication.getUserSession(currentEventSlug).getUuid());
        params.putString("parentEventUUID", AppgradeApplication.getUserSession(eventSlug).getUuid());

        ReactNativeFragment fragment = ReactNativeFragment.newInstance(title, params);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false for restricted events keeps the menu, and with it the Skip item, from
        // being shown.
        if (!ResourceManager.getFlag("event_restricted"))
        {
            getMenuInflater().inflate(R.menu.activity_login, menu);
            MenuItem skipMenuItem = menu.findItem(R.id.menu_skip);
            skipMenuItem.setTitle(ResourceManager.getString(R.string.menu_skip));
            // setIconTintList exists from API 26 on; all four states use the main text color, so
            // the icon tint stays the same in every state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int states[][] = { { android.R.attr.state_enabled }, { -android.R.attr.state_enabled }, { -android.R.attr.state_checked }, { android.R.attr.state_pressed } };

                int colors[] = { AppgradeApplication.mainTextColor, AppgradeApplication.mainTextColor, AppgradeApplication.mainTextColor, AppgradeApplication.mainTextColor };

                skipMenuItem.setIconTintList(new ColorStateList(states, colors));
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // Up behaves like Back, then hides the up arrow again.
                onBackPressed();

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                return true;
            }
            case R.id.menu_skip:
            {
                // Finishes login before starting MainActivity so that Back from the main screen
                // does not return here; the case then falls through to the superclass call.
                finish();
                startActivity(new Intent().setClass(this, MainActivity.class));
                break;
            }
            default:
            {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void configActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
        actionBar.setElevation(0);
        actionBar.setTitle("");
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // The status bar takes the main color from API 21 on. From API 23 on, black main text also
        // requests dark status bar icons to suit a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(AppgradeApplication.mainColor);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int mainTextColor = ResourceManager.getColor(R.color.main_text_color);

            if (mainTextColor == Color.parseColor("#000000"))
            {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (User.isLoggedIn())
        {
            // When logged in with fewer than two entries (1 or 0), the session is ended before
            // popping; with 2 or more, Back only pops.
            if (getSupportFragmentManager().getBackStackEntryCount() < 2)
            {
                User.logout();
            }

            getSupportFragmentManager().popBackStack();
        }
        else
        {
            // When logged out, Back pops while entries remain and finishes the activity once the
            // stack is empty.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
            }
            else
            {
                finish();
            }
        }
    }
}
