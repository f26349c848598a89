/*
 * Binds notifications into recycled list rows that show a name, info text cut to a fixed length
 * with clickable links, a publication date and, when interaction is enabled, like and comment
 * counts with a like toggle. getView keeps one view holder in each row's tag, and each bind resets
 * visibility, link handling and the like listener so a recycled row carries nothing over from its
 * last item. A like tap is throttled by a click time shared across the adapter. The count change
 * runs on a background thread, the icon and count are posted back to the UI thread, and then the
 * action and count are saved. Toggled ids go into mIdIgnoreUpdateBroadcastList, which
 * NotificationFragment checks before it applies count broadcasts.
 */
package net.lanranor.appgrade.notification;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Notification;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class NotificationAdapter extends BaseAdapter {

	/**
	 * Info text longer than this is cut to its first 200 characters before links are made
	 * clickable, and the same value is passed as the scan limit to stringHasHyperlink.
	 */
	private static final int MAX_TEXT_LENGTH = 200;
	private static final int MAX_LINES_LENGTH = 2;
 	/**
 	 * Shared by every row's LikeClickListener, so a tap on any row within 1000 ms of the last
 	 * accepted tap on any row is ignored; e.g. taps at 5000 and 5600 ms drop the second, and one
 	 * at 6100 ms (1100 ms later) goes through.
 	 */
 	private long mLastClickTime = 0;

	/**
	 * Ids are only added, in setLike, and NotificationFragment drops any bookmark_count broadcast
	 * whose entity id is in this list, so a broadcast count does not replace a like toggled in
	 * this adapter.
	 */
	public List<Long> mIdIgnoreUpdateBroadcastList = new ArrayList<>();

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private final BaseActivity mBaseActivity;
	private List<Notification> mNotifications;
	private final int mListSectionColor;
	private final int mDisabledColor;

	/**
	 * Used with pubDate multiplied by 1000, so pubDate is read as seconds and formatted as
	 * milliseconds.
	 */
	private final SimpleDateFormat mDateFormat ;
	private final boolean mFlagEntryInteractionEnable;
	private final boolean mEventLoginDisable;

	/**
	 * The list reference is kept as given, so later changes the caller makes to that same list
	 * show up on the next notifyDataSetChanged; both flags are read once here and hold for the
	 * adapter's lifetime.
	 */
	public NotificationAdapter(Context context, BaseActivity activity, List<Notification> notifications) {
		mContext = context;
		mBaseActivity = activity;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotifications = notifications;
		mListSectionColor = AppgradeApplication.listSectionColor;
		mDisabledColor = AppgradeApplication.disabledColor;
		mDateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());

		mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
		mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
	}

	@Override
	public int getCount() {
		return mNotifications.size();
	}

	@Override
	public Notification getItem(int position) {
		return mNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A null entry yields id 0; NotificationFragment only requests counts for ids above 0.
		Notification notification = mNotifications.get(position);
		return ((notification == null) ? 0 : notification.getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notification notification = mNotifications.get(position);
		NotificationViewHolder viewHolder;
		// A new row is inflated and its holder stored in the tag only when no view is offered for
		// reuse; a reused row gets its holder back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.cell_notification, parent, false);
			viewHolder = new NotificationViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NotificationViewHolder) convertView.getTag();
		}

		viewHolder.bindViewHolder(notification);
		return convertView;
	}

	/**
	 * Returns true only when position is below the list size and the item there has both the given
	 * id and event slug; only then are its likes and comments overwritten. E.g. with 3 items,
	 * position 3 returns false without a lookup, so the caller leaves the row alone.
	 */
	public boolean updateCount(int position, String eventSlug, long entityId, int likesCount, int commentsCount) {

		if(mNotifications.size() > 0 && position < mNotifications.size())
		{
			Notification timeline = mNotifications.get(position);
			if(timeline.getId() == entityId && timeline.getEventSlug().equals(eventSlug))
			{
				timeline.setLikes(likesCount);
				timeline.setComments(commentsCount);
				return true;
			}  
		}
		return false;
	}

	/**
	 * Replaces the backing list and redraws; callers that change the same list in place still call
	 * this to refresh.
	 */
	public void updateData(List<Notification> notifications) {
		mNotifications = notifications;
		notifyDataSetChanged();
	}

	/**
	 * Looks up a row's views once per inflation; ids the layout lacks come back null, which is why
	 * the binding code tests views before use.
	 */
	private class NotificationViewHolder {
		public TextView textViewName;
		public TextView textViewInfo;
		public TextView textViewDate;
		public LinearLayout actionsLayout;
		public LinearLayout likeAndCommentLayout;
		public TextView textViewCommentCount;
		public ImageView gradientView;
		public LinearLayout textBox;
		public ImageView imageViewComment;
		public ColoredTextView textViewLikeCount;
		public ColoredImageView imageViewLike;
		public View cardView;
		private LinearLayout textContentLayout;

		public NotificationViewHolder(View v) {
			textViewName =  v.findViewById(R.id.text1);
			textViewInfo =  v.findViewById(R.id.text2);
			textViewDate = v.findViewById(R.id.date);
			likeAndCommentLayout = v.findViewById(R.id.like_and_comment_layout);
			textBox = v.findViewById(R.id.textBox);
			gradientView = v.findViewById(R.id.gradientView);
			textViewLikeCount = v.findViewById(R.id.like_count);
			imageViewLike = v.findViewById(R.id.like_button);
			textViewCommentCount = v.findViewById(R.id.comment_count);
			imageViewComment = v.findViewById(R.id.comment_button);
			actionsLayout = v.findViewById(R.id.actionsLayout);
			textContentLayout = v.findViewById(R.id.text_content);
			cardView = v.findViewById(R.id.card_view);
		}

		public void bindViewHolder(Notification notification) {
			// Content is set before the counts on each bind, and the card is made visible every
			// time.
			cardView.setVisibility(View.VISIBLE);
			setContent(notification);
			setBookmarkCount(notification);
		}

		private void setBookmarkCount(Notification notification) {
			// Both flags are fixed for the adapter, so every row takes the same branch, and the
			// actions layout is never made visible again here.
			if (mEventLoginDisable || !mFlagEntryInteractionEnable) {
				if(actionsLayout != null)  {
					actionsLayout.setVisibility(View.GONE);
				}
			}else{
				if (textViewLikeCount != null) {
					this.textViewLikeCount.setText(String.valueOf(notification.getLikes()));
					int icon;
					if(isLiked(notification)) {
						icon = R.drawable.icon_like_on;
					}else{
						icon = R.drawable.icon_like_off;
					}
					this.imageViewLike.setImageResource(icon);
					// A new listener is attached on every bind, so a recycled row's button acts on
					// the notification now bound, not on an earlier one.
					this.imageViewLike.setOnClickListener(new LikeClickListener(notification, this.textViewLikeCount));
				}
				if (textViewCommentCount != null) {
					this.textViewCommentCount.setText(String.valueOf(notification.getComments()));
					// The comment icon is only tinted with the disabled color; no click handling
					// is attached to it here.
					BitmapUtils.applyColor(this.imageViewComment, mDisabledColor);
				}
			}
		}

		private void setContent(Notification notification) {
			if (textViewName != null)
			{
				if(TextUtils.isEmpty(notification.getName()))
				{
					textViewName.setVisibility(View.GONE);
				}else{
					textViewName.setSingleLine(true);
					textViewName.setVisibility(View.VISIBLE);
					textViewName.setText(notification.getName());
				}
			}

			if (textViewInfo != null) {
				if(TextUtils.isEmpty(notification.getInfo())) {
					textViewInfo.setVisibility(View.GONE);
				}
				else{
					String content = notification.getInfo();
					// E.g. 250 characters of info keep only the first 200.
					if (content.length() > MAX_TEXT_LENGTH) {
						content = content.substring(0, MAX_TEXT_LENGTH);
					}
					textViewInfo.setVisibility(View.VISIBLE);
					textViewInfo.setText(LinkUtils.Companion.withClickableLinks(content));
					textViewInfo.setLinkTextColor(AppgradeApplication.listSectionColor);

                    if (LinkUtils.Companion.stringHasHyperlink(content, MAX_TEXT_LENGTH)) {
						// This is reset to null below, so a recycled row drops link handling when
						// it shows text without links.
						textViewInfo.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						textViewInfo.setMovementMethod(null);
					}

				}
			}

			if (textViewDate != null) {
				// The text block is made visible only when the date view exists; 1000L keeps the
				// milliseconds product in long arithmetic.
				textContentLayout.setVisibility(View.VISIBLE);
				String date = mDateFormat.format(notification.getPubDate()*1000L);
				textViewDate.setVisibility(View.VISIBLE);
				textViewDate.setText(date);
			}
		}

		/**
		 * Reads the "like" entry of the bookmarks map; a missing entry or any active value other
		 * than 1 counts as not liked.
		 */
		private boolean isLiked(Entity notification) {
			Bookmark likeBookmark = (Bookmark)notification.getBookmarks().get("like");
			return ((likeBookmark != null) && (likeBookmark.getActive() == 1));
		}

		private class LikeClickListener implements View.OnClickListener {
			private final Notification mNotification;
			private ColoredTextView mTextViewLikeCount;

			public LikeClickListener(Notification notification, TextView textViewLikeCount) {
				mNotification = notification;
				mTextViewLikeCount = (ColoredTextView) textViewLikeCount;
			}

			@Override
			public void onClick(View view) {

 				// Compared against the adapter-wide time, not a per-row one, and the time is
 				// stored only for accepted taps.
 				if (SystemClock.elapsedRealtime() - NotificationAdapter.this.mLastClickTime < 1000) { return; }

				NotificationAdapter.this.mLastClickTime = SystemClock.elapsedRealtime();
				// A user who is not logged in gets the login dialog, and counts and icons stay
				// unchanged.
				if (User.isLoggedIn()) {
					setLike((ColoredImageView) view, mTextViewLikeCount, mNotification);
				} else {
					DialogUtils.showLoginDialog(mBaseActivity);
				}
			}

			/**
			 * The new state is the opposite of isLiked before saving. E.g. 5 likes and not liked
			 * gives 6 with the on icon, and liked with 0 likes stays at 0 with the off icon, since
			 * the count never goes below zero.
			 */
			private void setLike(final ColoredImageView likeButton, final ColoredTextView likeCountView, final Notification notification) {
                ThreadHelperKt.runOnBackground(() -> {
                    // Added before the count changes, so a count broadcast for this notification
                    // arriving meanwhile is skipped by NotificationFragment.
                    mIdIgnoreUpdateBroadcastList.add(notification.getId());
                    boolean isLikeOn = !isLiked(notification);
                    if (isLikeOn){
                        notification.setLikes(notification.getLikes() + 1);
                    }else{
                        if (notification.getLikes() > 0) {
                            notification.setLikes(notification.getLikes() - 1);
                        }
                    }

                    // View changes are posted to the UI thread before the save calls run, so the
                    // new icon and count appear without waiting for them.
                    mBaseActivity.runOnUiThread(() -> {
                        final int icon = (isLikeOn ? R.drawable.icon_like_on : R.drawable.icon_like_off);
                        likeButton.setImageResource(icon);
                        likeCountView.setText(String.valueOf(notification.getLikes()));
                    });
                    // Sends 1 when liking and 0 when unliking; the stored count is then updated
                    // with the value already shown.
                    BookmarkManager.saveActionAsync(notification, "like", isLikeOn?1:0);

                    final AppgradeDatabase database = AppgradeDatabase.getInstance();
                    database.updateBookmarkCount("like", notification, notification.getLikes());
                });
			}
		}
	}
}
