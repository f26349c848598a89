/*
 * Shows a paged list of notifications. onCreate builds the adapter over a list held here and
 * starts loading page 0; each NotificationTask fetches one page for the alias in the background
 * and appends it on the UI thread. loadItems restarts from page 0, while loadMoreItems fetches the
 * next page. Between onResume and onPause two local broadcasts are received: "update_notification"
 * reloads the list when it is scrolled to the top, and "bookmark_count" patches the like and
 * comment counts of a visible row. After the first page arrives, counts are requested for up to
 * four leading items.
 */
package net.lanranor.appgrade.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Notification;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.LoadingView;

public class NotificationFragment extends ListFragment {

	private NotificationAdapter mAdapter;
	/**
	 * Page index sent with each fetch; 0 after loadItems, plus one for each loadMoreItems.
	 */
	private long mCurrentPage;
	protected boolean mHasMoreItems;
	protected boolean mIsLoading;
	private LoadingView mLoadingView;
	private View mView;
	/**
	 * An AsyncTask can be executed only once, so a fresh task replaces this field before every
	 * execute; this first instance is only cancelled if ever touched.
	 */
	private NotificationTask mNotificationTask = new NotificationTask();
	/**
	 * The same list instance is given to the adapter and changed in place here.
	 */
	private ArrayList<Notification> mNotifications = new ArrayList<Notification>();
	private String mNotificationAlias;

	private BroadcastReceiver mUpdateNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only when the first visible position is 0; otherwise the broadcast is
			// dropped and the list keeps its content.
			if (mListView.getFirstVisiblePosition() == 0)
				loadItems();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mListEntity = "notification";
		mListType = "notification";
		mNotificationAlias = getNotificationAlias();

		mLoadingView = new LoadingView(getContext());
		mAdapter = new NotificationAdapter(getActivity(), getBaseActivity(), mNotifications);

		loadItems();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Pull-to-refresh is turned off.
		mSwipeRefreshLayout.setEnabled(false);

		configureNotificationList();
		hideEmptyView();

		return mView;
	}
	
	private void configureNotificationList() {
		mListView = mView.findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		// The loading footer shows while more pages are expected; updateNotificationList removes
		// it and adds it back only after a full page.
		mListView.addFooterView(mLoadingView);
		mListView.setClipToPadding(false);
		mListView.setDivider(null);
		mListView.setDrawSelectorOnTop(true);
		mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		mListView.setOnScrollListener(new NotificationScrollListener(this, mListView.getHeaderViewsCount(), mAdapter));

		mListView.setOnItemClickListener((parent, view, position, id) -> {
			((MainActivity) getBaseActivity()).closeDrawers();
			// The id is the adapter's item id, which is the notification id, or 0 for a null
			// entry.
			NavigationManager.INSTANCE.open(getBaseActivity(), "notification", id);
		});
	}
	
	private String getNotificationAlias() {
		// Reads the key "alias_notification"; when empty, the quoted list type "'notification'" is
		// used.
		String alias = ResourceManager.getAlias("alias_" + mListType);
		
		if (TextUtils.isEmpty(alias)) {
			alias = "'" + mListType + "'";
		}
		
		return alias;
	}
	
	private void loadItems() {
		// A running task is cancelled, so its onPostExecute does not append a stale page; the list
		// is cleared and redrawn before the new fetch starts.
		if (mIsLoading) {
			mNotificationTask.cancel(true);
		}
		
		mCurrentPage = 0;
		mNotifications.clear();
		mAdapter.updateData(mNotifications);
		mNotificationTask = new NotificationTask();
		mNotificationTask.execute();
	}
	
	protected void loadMoreItems() {
		// Does not check mIsLoading itself and always starts a new task for the next page.
		mCurrentPage += 1;
		mNotificationTask = new NotificationTask();
		mNotificationTask.execute();
	}

	private class NotificationTask extends AsyncTask<Void, Void, ArrayList<Notification>> {
		
		@Override
		protected void onPreExecute() {
			mIsLoading = true;
		}
		
		@Override
		protected ArrayList<Notification> doInBackground(Void... params) {
			return Notification.retrieveAllData(mNotificationAlias, mCurrentPage);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Notification> retrievedNotifications) {
			updateNotificationList(retrievedNotifications);
			mIsLoading = false;
		}
	}
	
	private void updateNotificationList(ArrayList<Notification> retrievedInfos) {
		// True only for the first page after a reset, which is the only time leading counts are
		// requested.
		boolean flushData = (mNotifications.size() == 0);
		mListView.setDrawSelectorOnTop(true);
		mListView.setDividerHeight(1);
		mListView.removeFooterView(mLoadingView);
		// a full page of 20 items means more may follow
		mHasMoreItems = (retrievedInfos.size() == 20);
		if (mHasMoreItems)
			mListView.addFooterView(mLoadingView);
		
		if (retrievedInfos.size() > 0) {
			mNotifications.addAll(retrievedInfos);
			mAdapter.updateData(mNotifications);
		}
		
		// The empty view depends on the whole list, not on this page, so a later empty page keeps
		// earlier rows showing.
		if (mNotifications.size() == 0) showEmptyView(false);
		else hideEmptyView();

		if(flushData && mAdapter != null) {
			getBookmarkCountForFirstItems();
		}
	}
	
	protected void hideEmptyView() {
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}
	
	private BroadcastReceiver mTimelineReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String eventSlug = intent.getExtras().getString("event_slug");
			int likesCount = intent.getExtras().getInt("like_count");
			int commentsCount = intent.getExtras().getInt("comment_count");
			int position = intent.getExtras().getInt("position");
			long entityId = intent.getExtras().getLong("entity_id");
			// Header rows are subtracted to get an adapter position; e.g. first visible 10 with no
			// headers and position 12 gives child index 2.
			int firstVisibleItem = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
			int lastVisibleItem = mListView.getLastVisiblePosition();
			// Skips ids this adapter has toggled itself.
			if(mAdapter.mIdIgnoreUpdateBroadcastList.contains(entityId)) return;

			if(position >= firstVisibleItem && position <= lastVisibleItem) {
				View view = mListView.getChildAt(position - firstVisibleItem);
				if (view == null) return;
				// Stops when the item at that position no longer matches the id and slug, so a row
				// showing another notification is left untouched.
				if (!mAdapter.updateCount(position, eventSlug, entityId, likesCount, commentsCount)) return;

				TextView textViewLikeCount = view.findViewById(R.id.like_count);
				if(textViewLikeCount != null)
				{
					textViewLikeCount.setText(String.valueOf(likesCount));
				}
				TextView textViewCommentCount = view.findViewById(R.id.comment_count);
				if(textViewCommentCount != null)
				{
					textViewCommentCount.setText(String.valueOf(commentsCount));
				}

			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so both broadcasts are handled only while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mUpdateNotificationReceiver), new IntentFilter("update_notification"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mTimelineReceiver), new IntentFilter("bookmark_count"));
		getBaseActivity().setBannerBehavior(View.GONE);
	}
    
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimelineReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateNotificationReceiver);
	}

	private void getBookmarkCountForFirstItems()
	{
		// E.g. 3 items request counts for positions 0 to 2, and 20 items for 0 to 3; each request
		// carries its position, and items with id 0 are skipped.
		int limit = mNotifications.size() >= 4 ? 4 : mNotifications.size();
		for(int i = 0; i < limit; i++)
		{
			if(mAdapter.getItemId(i) > 0) {
				RequestsManager.getBookmarkCount(mAdapter.getItem(i), i);
			}
		}
	}
}
