/*
 * Base activity that picks a dark or light theme, builds a React Native instance manager for each
 * activity, swaps fragments into the content frame and runs a single progress dialog tagged by an
 * owner. On resume it starts a content resync when the last sync is more than five minutes old. A
 * fragment passed to setReturningWithResult is held until onPostResume, which shows it through
 * switchContent. The React manager lives from onCreate until onDestroy releases it.
 */
package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Calendar;

import net.lanranor.R;
import net.lanranor.appgrade.banner.FooterBannerFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.model.User;
import net.lanranor.reactnative.RNBridge;
import net.lanranor.util.ResourceManager;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * setBannerBehavior does nothing until a subclass sets this to true, and by then
     * showBannerFragment must have created mBannerFragment.
     */
    private boolean mHasBanner = false;

    protected FooterBannerFragment mBannerFragment;

    /**
     * Filled by ButterKnife's binding of R.id.banner_frame, so it can only be used after the views
     * are bound.
     */
    @Bind(R.id.banner_frame)
    View mBannerView;

    /**
     * Set together with mSwitchFragment by setReturningWithResult, and used once in onPostResume.
     */
    private boolean mReturningWithResult = false;
    private Fragment mSwitchFragment;
    /**
     * The one dialog shown at a time, plus the tag a caller must pass to dismiss it; "" is the tag
     * when no owner is given.
     */
    private ProgressDialog mProgress;
    private String mProgressOwner;

    private ReactInstanceManager mReactInstanceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that views inflated later use it: a white main
        // text colour selects the dark theme, and any other colour selects the light one.
        if (ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#ffffff"))
            setTheme(R.style.Theme_Lanranor);
        else
            setTheme(R.style.Theme_LanranorLight);

        // Native libraries are loaded before the manager is built, and the JavaScript comes from
        // the packaged bundle with developer support off.
        SoLoader.init(this.getApplicationContext(), /* native exopackage */ false);
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        builder.setApplication(getApplication());
        builder.setCurrentActivity(this);
        builder.setBundleAssetName("index.android.bundle");
        builder.setJSMainModulePath("index");
        builder.setUseDeveloperSupport(false);
        builder.setInitialLifecycleState(LifecycleState.RESUMED);

        PackageList packageList = new PackageList(getApplication());
        for (ReactPackage reactPackage: packageList.getPackages()) {
            builder.addPackage(reactPackage);
        }
        // The custom bridge is added after the autolinked packages.
        builder.addPackage(new RNBridge());
        mReactInstanceManager = builder.build();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        // The reference is cleared after destroy, so a second pass through this method skips the
        // release.
        if (mReactInstanceManager != null)
        {
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
        super.onDestroy();
    }

    /**
     * The replaced fragment goes onto the back stack, so Back returns to it; nothing happens once
     * the activity is finishing.
     */
    public void switchContent(Fragment newFragment)
    {
        if (!isFinishing())
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, newFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Shows the fragment held by setReturningWithResult and then clears it, so it is shown only
     * once.
     */
    public void switchContent()
    {
        if (!isFinishing())
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, mSwitchFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(null);
            ft.commit();

            mSwitchFragment = null;
        }
    }

    public void configureActionBar(String title)
    {
        // Requires the theme to supply a support action bar, because the result is used directly.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    public void setBannerBehavior(int visibility)
    {
        if (mHasBanner)
        {
            mBannerFragment.setBannerBehavior(visibility);
            mBannerView.setVisibility(visibility);
        }
    }

    public ProgressDialog showProgressDialog(final String message)
    {
        return showProgressDialog(message, false, "");
    }

    public ProgressDialog showProgressDialog(final String message, String owner)
    {
        return showProgressDialog(message, false, owner);
    }

    public ProgressDialog showProgressDialog(final String message, final boolean cancelable)
    {
        return showProgressDialog(message, cancelable, "");
    }

    /**
     * When called off the UI thread, the dialog is only posted, so the return value can still be
     * null. While a dialog is showing, a new call keeps that dialog, with its original message and
     * owner, and returns it.
     */
    public ProgressDialog showProgressDialog(final String message, final boolean cancelable, String owner)
    {
        if (mProgress == null)
        {
            runOnUiThread(() ->
            {
                mProgress = ProgressDialog.show(this, null, message, true);
                mProgress.setCancelable(cancelable);
                mProgressOwner = owner;
            });
        }

        return mProgress;
    }

    public void dismissProgressDialog()
    {
        dismissProgressDialog("");
    }

    public void dismissProgressDialog(String owner)
    {
        // Only the matching owner closes the dialog: one shown with owner "sync" stays open after
        // dismissProgressDialog(), which passes "".
        if (mProgress != null && mProgressOwner.equals(owner))
        {
            mProgress.dismiss();
            mProgress = null;
            mProgressOwner = "";
        }
    }

    public void setHasBanner(boolean hasBanner)
    {
        mHasBanner = hasBanner;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Both values are in seconds. With a last sync at 1,000,000 and now 1,000,301, the gap of
        // 301 is over 300 and starts EventContentManager; a gap of exactly 300 does not.
        long lastSyncDate = User.getLastSyncDate() / 1000;
        long currentDate = Calendar.getInstance().getTimeInMillis() / 1000;

        // Resync the event content when the last sync is older than five minutes
        if ((currentDate - lastSyncDate) > 300L)
        {
            Intent syncContentIntent = new Intent(this, EventContentManager.class);
            startService(syncContentIntent);
        }
    }

    /**
     * The banner goes into its own frame without a back stack entry, so Back never removes it.
     */
    protected void showBannerFragment()
    {
        if (!isFinishing())
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mBannerFragment = new FooterBannerFragment();
            ft.replace(R.id.banner_frame, mBannerFragment);
            ft.commit();
        }
    }

    protected void useOverflowMenu()
    {
        try
        {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Through reflection, this sets ViewConfiguration's private sHasPermanentMenuKey to
            // false so the action bar shows an overflow button; any failure is ignored and the
            // menu behaves as before.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception e)
        {
        }
    }

    public void setReturningWithResult(boolean result, Fragment switchFragment)
    {
        mReturningWithResult = result;
        mSwitchFragment = switchFragment;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // SI l'activité est en retour d'un résultat d'une autre activité,
        // il faut afficher le content frame
        // pour afficher le fragement correspondant au résultat.
        if (mReturningWithResult)
        {
            // Runs in onPostResume, after the activity's state is restored, so the fragment
            // transaction is committed on a resumed activity.
            switchContent();
            mReturningWithResult = false;
        }
    }
}
