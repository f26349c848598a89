package net.lanranor.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.analytics.events.PageView;
import net.lanranor.model.Entity;
import net.lanranor.util.AnalyticsHelperKt;

/**
 * Base fragment that refreshes on the local "update" broadcast while resumed, keeps a send's result
 * for its return, and records a page view when it is both visible and resumed.
 */
public abstract class ContentFragment extends Fragment
{
    protected boolean mShouldTrack = true;
    protected Entity mEntity;
    /**
     * One tint color per state below, in the same order; all four are the main text color.
     */
    protected int[] mainTextColors = new int[]{
            AppgradeApplication.mainTextColor,
            AppgradeApplication.mainTextColor,
            AppgradeApplication.mainTextColor,
            AppgradeApplication.mainTextColor
    };
    protected int[][] mainTextColorStates = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_pressed}
    };
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            update(intent);
        }
    };
    private BaseActivity mBaseActivity;
    private final List<BroadcastReceiver> mResultReceivers = new ArrayList<>();
    private final List<Runnable> mHeldResults = new ArrayList<>();

    public ContentFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity is not a BaseActivity.
        setBaseActivity((BaseActivity) getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered in onResume and removed in onPause, so update broadcasts are received only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update"));

        while (!mHeldResults.isEmpty())
            mHeldResults.remove(0).run();

        registerPageView();
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        for (BroadcastReceiver receiver : mResultReceivers)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        super.onDestroy();
    }

    /**
     * Registers the receiver of a send's result until onDestroy, so that a result that comes while
     * the screen is away (paused, or the app in the background) is not lost: it is handed on at
     * once while the fragment is resumed, else when it resumes, once its screens may change again.
     * A screen that another has replaced (kept in the back stack) takes none.
     */
    protected void registerResultReceiver(final BroadcastReceiver receiver, String action)
    {
        BroadcastReceiver holder = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (isResumed())
                    receiver.onReceive(context, intent);
                else if (isAdded())
                    mHeldResults.add(() -> receiver.onReceive(context, intent));
            }
        };
        mResultReceivers.add(holder);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(holder, new IntentFilter(action));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Called both here and in onResume because either the visibility change or the resume can
        // come last; canTrack only passes when both hold.
        registerPageView();
    }

    protected void registerPageView()
    {
        PageView pageView = getPageView();
        if (canTrack(pageView))
            AnalyticsHelperKt.recordAnalyticsEvent(pageView);
    }

    /**
     * Null by default, which disables tracking; subclasses return their page event.
     */
    protected PageView getPageView()
    {
        return null;
    }

    protected boolean canTrack(PageView pageView)
    {
        return getUserVisibleHint() && isResumed() && mShouldTrack && pageView != null;
    }

    public void setShouldTrack(boolean shouldTrack)
    {
        mShouldTrack = shouldTrack;
    }

    public BaseActivity getBaseActivity()
    {
        return mBaseActivity;
    }

    public void setBaseActivity(BaseActivity activity)
    {
        mBaseActivity = activity;
    }

    protected String getPageName()
    {
        return null;
    }

    protected Entity getEntity()
    {
        return null;
    }

    protected void update()
    {
        //Doit être réimplementé dans les sous classes
    }

    protected void update(Intent intent)
    {
        update();
    }
}
