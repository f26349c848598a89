/*
 * Shows one footer banner at a time from the ads of type "banner" and cycles through them on a
 * handler timer. It loads each image into the banner view and records a print event when the shown
 * ad changes. update() reloads the list and wires the click, which opens the ad's link and records
 * a click. The runnable advances the shared index and reposts itself every mBannerTime
 * milliseconds. start() and stop() guard that single runnable with isRunning, and the lifecycle
 * and the local "update" broadcast call them, so ticks stop while paused and resume with fresh
 * data.
 */
package net.lanranor.appgrade.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.BannerClick;
import net.lanranor.analytics.events.BannerPrint;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Advertisement;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.ResourceManager;

public class FooterBannerFragment extends Fragment {

	// ---------------------------------------------------------------------------------------------
	// VARIABLES
	private List<Advertisement> mBanners = new ArrayList<>();
	private RelativeLayout mBannerView;
	private ImageView mImageViewBanner;
	private View mViewShadow;
	/**
	 * Position in mBanners of the banner on screen, shared by the runnable, updateBanner and the
	 * click listener.
	 */
	private int index;
	/**
	 * Last ad drawn, so a tick that lands on the same ad does not reload the image or record
	 * another print.
	 */
	private Advertisement mCurrentAd;

	private int mBannerTime;

	private Handler mHandler = new Handler();
	private boolean isRunning = false;

	// ---------------------------------------------------------------------------------------------
	// LIFECYCLE
	private Runnable run = new Runnable() {
		public void run() {
			if (mBanners.size() > 0) {
				// Pre-increments, then wraps to 0 past the end. Right after update() sets index to
				// 0, the first tick shows index 1 when there are three banners; with one banner, 1
				// is not below 1, so it stays at 0.
				index = ++index < mBanners.size() ? index : 0;

				updateBanner();

				mHandler.postDelayed(run, mBannerTime);
			}
			else {
				// With no banners the chain ends here and isRunning is cleared, so a later start()
				// can post it again.
				isRunning = false;
			}
		}
	};

	private void start() {
		// Skipping when already running keeps a single chain of posted ticks; posting twice would
		// make banners advance at double speed.
		if (!isRunning) {
			mHandler.post(run);
			isRunning = true;
		}
	}

	private void stop() {
		mHandler.removeCallbacks(run);
		isRunning = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banner, container, false);

		// VARIABLES
		mBannerView = (RelativeLayout) view.findViewById(R.id.relativeLayoutBanner);
		mImageViewBanner = (ImageView) mBannerView.findViewById(R.id.imageViewBanner);
		mViewShadow = mBannerView.findViewById(R.id.viewShadow);

		// The string resource must parse as an integer or parseInt throws; the value is used as
		// the postDelayed delay in milliseconds.
		mBannerTime = Integer.parseInt(ResourceManager.getString(R.string.banner_time));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		update();
		start();
	}

	public void update() {
		final BaseActivity activity = (BaseActivity) getActivity();

		// Replaces the list and resets the index, so a chain already running continues over the
		// new list from its next tick.
		mBanners = Advertisement.getByType("banner");

		index = 0;

		if (mBanners.size() > 0) {
			activity.setHasBanner(true);

			mViewShadow.setVisibility(View.VISIBLE);
			StateListDrawable listDrawable = new StateListDrawable();
			listDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(AppgradeApplication.pressedColor));
			mBannerView.setBackground(listDrawable);

			// The listener reads index at tap time, so it opens whichever banner the last tick
			// displayed.
			mBannerView.setOnClickListener(view -> {
				Advertisement banner = mBanners.get(index);

				NavigationManager.INSTANCE.open(activity, banner.getMode(), banner.getLink());

				AnalyticsHelperKt.recordAnalyticsEvent(new BannerClick()
						.setEntity(banner.getEntity())
						.setType(banner.getType())
						.setObject(banner));
			});
		}
		else {
			// NO BANNERS
			activity.setBannerBehavior(View.GONE);
			activity.setHasBanner(false);
		}
	}

	public void setBannerBehavior(int visibility) {
		// Null until onCreateView has run, so calls arriving before then are ignored.
		if (mBannerView != null) {
			mBannerView.setVisibility(visibility);
		}
	}

	public void updateBanner() {
		Advertisement ad = mBanners.get(index);

		// Check current banner state (if differs, update UI)
		if (ad != null && !ad.equals(mCurrentAd)) {
			mCurrentAd = ad;

			ImageLoader.getInstance().displayImage(mCurrentAd.getPhoto(), mImageViewBanner);

			AnalyticsHelperKt.recordAnalyticsEvent(new BannerPrint()
					.setEntity(mCurrentAd.getEntity())
					.setType(mCurrentAd.getType())
					.setObject(mCurrentAd));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts the ticks that onPause stopped; isRunning prevents a second chain if one is
		// still posted.
		start();

		// Register to refresh receiver
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateReceiver, new IntentFilter("update"));
	}

	@Override
	public void onPause() {
		// Unregister from receiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);

		// Removing pending callbacks means no tick touches the views while the fragment is paused.
		stop();

		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		stop();
	}

	// ---------------------------------------------------------------------------------------------
	// EVENTS
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with action "update" reloads the banners and restarts the timer if it
			// had stopped because the list was empty.
			update();
			start();
		}
	};

}
