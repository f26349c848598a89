/*
 * Shows one interaction's detail screen: its text and date, its author, a like button with count,
 * and a comment card, all placed in mLinearLayoutInformation. setEntity must run before the config
 * methods and onStart, because they all read mInteraction and the photo placeholders. A like is
 * toggled on a background thread, drawn on the UI thread, then saved through BookmarkManager and
 * the local database. Sending or deleting a comment shows mDialog and waits for a local broadcast.
 * The receivers are registered in onResume and removed in onPause; they dismiss mDialog and
 * rebuild the comment list from storage.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.bookmark.BookmarkLikeDetailFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class InteractionFragment extends DetailFragment {

    /**
     * Together with mEventLoginDisable this gates commenting: the comment card is built or
     * refreshed only while this is true and mEventLoginDisable is false. configCommentsCardContent
     * relies on mCommentsCardView, which only configCommentsCard creates under that same
     * condition.
     */
    protected boolean mFlagEntryInteractionEnable = true;

    protected boolean mEventLoginDisable = false;
    /**
     * Action of the local broadcast whose receiver pops this fragment off the back stack when the
     * "status" extra is true.
     */
    public static final String INTERACTION_DELETE = "INTERACTION_DELETE";
    /**
     * Shared progress dialog, set by sendComment and by the delete confirmation; the delete, send
     * and bookmark-delete receivers dismiss it, so it must have been shown before their broadcast
     * arrives.
     */
    protected ProgressDialog mDialog;
    private Interaction mInteraction;
    private EditText mCommentText;
    private Drawable mLoadingPhotoPlaceholder;
    private Drawable mEmptyPhotoPlaceholder;
    protected static final String OBJECT_ID = "objectId";
    private LinearLayout mCommentsCardView;
    /**
     * elapsedRealtime of the last accepted like tap, used by LikeClickListener to drop taps that
     * come less than 1000 ms later.
     */
    private long mLastClickTime = 0;

    /**
     * Both colors are read from the application once, when the fragment is constructed. The
     * section color marks an active like count and the author name; the disabled color marks a
     * zero like count.
     */
    private int mListSectionColor = AppgradeApplication.listSectionColor;
	private int mDisableColor = AppgradeApplication.disabledColor;

    /**
     * Besides storing the interaction, this loads the two placeholders that configPersonInfo and
     * every comment cell use for their photo loading.
     */
    public void setEntity(Interaction interaction) {
        mInteraction = interaction;
        mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    }

    /**
     * Null or zero-length text counts as empty; text of only spaces does not, and is sent.
     */
    private boolean isEmptyComment() {
        return TextUtils.isEmpty(mCommentText.getText().toString());
    }

    private void showEmptyError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.comment_send_empty),
                android.widget.Toast.LENGTH_LONG).show();
    }

    private boolean isConnected() {
        return Reachability.isConnected();
    }

    /**
     * Liked only when a "like" bookmark exists and its active value is exactly 1; a missing
     * bookmark or any other value means not liked.
     */
    private boolean isLiked(Interaction interaction) {
        Bookmark mLike = interaction.getBookmarks().get("like");
        return (mLike != null && mLike.getActive() == 1) ? true : false;
    }

    /**
     * Flips the like state without waiting for the server. For example, with 5 likes and no active
     * like, newState is true, the count becomes 6, the icon switches on, saveActionAsync gets 1
     * and the database stores 6. The counter, the icon and the stored count are all derived from
     * isLiked, so the whole body runs on one background task.
     */
    private void setLike(final ColoredImageView likeButton, final Interaction interaction) {

        ThreadHelperKt.runOnBackground(() -> {
            boolean isCurrentlyLiked = isLiked(interaction);

            boolean mNextLikedStatus = !isCurrentlyLiked;
            boolean newState = mNextLikedStatus;

            if (newState) {
                interaction.setLikes(interaction.getLikes() + 1);
            } else {
                interaction.setLikes(interaction.getLikes() - 1);
            }

            // getActivity() is read from the background thread and is null once the fragment is
            // detached, in which case the screen refresh is skipped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    int icon = (newState) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                    likeButton.setImageResource(icon);
                    setTextLikeCount(interaction.getLikes());
                });
            }

            // Sent after the UI update is posted; 1 records a like and 0 removes it.
            BookmarkManager.saveActionAsync(interaction, "like", (int) (newState ? 1 : 0));

            // Stores the count already adjusted above, so the local copy matches what the screen
            // shows.
            AppgradeDatabase.getInstance().updateBookmarkCount("like", interaction, interaction.getLikes());
        });
    }

    /**
     * ProgressDialog.show creates an indeterminate dialog and keeps it in mDialog. It stays up
     * until mSendBookmarkBroadcastReceiver gets "BOOKMARK_CREATE" and dismisses it.
     */
    private void sendComment(Entity entity) {
        mDialog = ProgressDialog.show(getActivity(), "",
                ResourceManager.getString(R.string.comment_send_loading),
                true);
        mDialog.show();
        BookmarkManager.saveActionSync(entity, "comment", "", mCommentText.getText().toString());
    }

    /**
     * Keeps the card and its EditText in fields, because isEmptyComment, sendComment and the send
     * receiver read them later.
     */
    protected void configCommentsCard() {

        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            mCommentsCardView = addCard(ResourceManager.getString(R.string.section_comment));
            addSendComment(mCommentsCardView, new SendCommentClickListener());
            mCommentText = (EditText) mCommentsCardView.findViewById(R.id.comment_text);
            mCommentText.setHint(ResourceManager.getString(R.string.comment_hint));
        }
    }

    /**
     * Sets the like count and icon, wires the like button, then moves actionsLayout into
     * card_content.
     */
    protected void configBookmarkCount() {
        setTextLikeCount(mInteraction.getLikes());
        ColoredImageView like = (ColoredImageView) mLinearLayoutInformation
                .findViewById(R.id.like_button);

        int icon;
        if (isLiked(mInteraction)) {
            icon = R.drawable.icon_like_on;
        } else {
            icon = R.drawable.icon_like_off;
        }
        like.setImageResource(icon);
        like.setOnClickListener(new LikeClickListener());

        View actionsLayout = (View)mLinearLayoutInformation.findViewById(R.id.actionsLayout);
        ViewGroup parent = (ViewGroup) actionsLayout.getParent();
        // The view is detached first because Android refuses to add a view that still has a
        // parent.
        parent.removeView(actionsLayout);

        LinearLayout cardContent = (LinearLayout)mLinearLayoutInformation.findViewById(R.id.card_content);
        cardContent.addView(actionsLayout);

        mLinearLayoutInformation.findViewById(R.id.comment_count).setVisibility(View.GONE);
        mLinearLayoutInformation.findViewById(R.id.comment_button).setVisibility(View.GONE);
    }

    /**
     * Only a count of exactly 1 takes the singular string; 0, negatives and larger numbers take
     * the plural, e.g. 3 gives the plural text formatted with 3. The padding of actionsLayout is
     * set again on each call. This also runs from setLike's UI callback.
     */
    private void setTextLikeCount(int likeCount) {
        String likeCountPlural;
        if (likeCount == 1) {
            likeCountPlural = ResourceManager.getString(R.string.quantity_like_singular);
        } else {
            likeCountPlural = ResourceManager.getString(R.string.quantity_like_plural);
        }
        String likeCountText = String.format(likeCountPlural, likeCount);

        ColoredTextView likeView = (ColoredTextView)mLinearLayoutInformation.findViewById(R.id.like_count);

        LinearLayout actionsLayout = (LinearLayout)mLinearLayoutInformation.findViewById(R.id.actionsLayout);
        actionsLayout.setPadding(
                (int)getContext().getResources().getDimension(R.dimen.margin_size_large),
                (int)getContext().getResources().getDimension(R.dimen.margin_size_medium),
                0,
                0
        );

        likeView.setText(likeCountText);
        // A positive count gets the section color and opens the list of likers; a zero or negative
        // count is greyed out and its listener removed.
        if (likeCount > 0) {
            likeView.setTextColor(mListSectionColor);
            likeView.setOnClickListener(new LikeListClickListener(mInteraction));
        } else if (likeCount <= 0) {
            likeView.setTextColor(mDisableColor);
            likeView.setOnClickListener(null);
        }


    }

    /**
     * Cancelable alert whose one neutral button only dismisses it; the typed comment stays in the
     * field for another try.
     */
    private void showNotSentError() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder
                .setTitle(ResourceManager.getString(R.string.comment_send_error_title));
        alertDialogBuilder
                .setMessage(ResourceManager.getString(R.string.comment_send_error_content));
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setNeutralButton(ResourceManager.getString(R.string.comment_got_it),
                (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A missing "status" extra reads as false, so it is handled as a failed delete.
     */
    private BroadcastReceiver mDeleteInteractionBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(),
                                ResourceManager
                                        .getString(R.string.interaction_delete_error),
                                android.widget.Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Answers sendComment. On success it clears and unfocuses the input, hides the keyboard and
     * reloads the comments; a missing extra counts as failure and shows the alert.
     */
    private BroadcastReceiver mSendBookmarkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();
            boolean status = intent.getBooleanExtra("BOOKMARK_CREATE", false);
            if (status) {
                mCommentText.setText("");
                KeyboardResources.hideKeyboard(getActivity());
                mCommentText.clearFocus();
                configCommentsCardContent();
            } else {
                showNotSentError();
            }
        }

    };

    /**
     * Uses the same gate as configCommentsCard, so mCommentsCardView is known to exist before the
     * list is rebuilt.
     */
    private BroadcastReceiver mBookmarkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
                configCommentsCardContent();
            }
        }

    };

    /**
     * Answers the confirmation in DeleteCommentClickListener; the list is rebuilt only when
     * "BOOKMARK_DELETE" is true.
     */
    private BroadcastReceiver mDeleteBookmarkBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();
            boolean status = intent.getBooleanExtra("BOOKMARK_DELETE", false);
            if (status) {
                configCommentsCardContent();
            } else {
                Toast.makeText(getActivity(),
                                ResourceManager.getString(R.string.comment_delete_error),
                                android.widget.Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * A getFromPerson of 0 hides both the author block and person_adjust. Otherwise the name is
     * shown and the photo is loaded with the placeholders for loading, failure and an empty URI,
     * cached in memory and on disk; tapping the photo opens that person.
     */
    protected void configPersonInfo() {
        if (mInteraction.getFromPerson() != 0) {
            Entity mPerson = mInteraction.getPerson();
            TextView personName = (TextView) mLinearLayoutInformation
                    .findViewById(R.id.personName);
            ImageView personImage = (ImageView) mLinearLayoutInformation
                    .findViewById(R.id.person_image);
            personName.setText(mInteraction.getPerson().getName());
            personName.setTextColor(mListSectionColor);

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnFail(mEmptyPhotoPlaceholder);
            builder.showImageOnLoading(mLoadingPhotoPlaceholder);
            builder.showImageForEmptyUri(mEmptyPhotoPlaceholder);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            DisplayImageOptions options = builder.build();

            ImageLoader.getInstance().displayImage(mPerson.getPhoto(), personImage, options);
            personImage.setOnClickListener(new PersonClickListener(mInteraction.getFromPerson()));
        } else {
            mLinearLayoutInformation.findViewById(R.id.personInfo).setVisibility(View.GONE);
            mLinearLayoutInformation.findViewById(R.id.person_adjust).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the comment list from scratch: it hides the spinner and the empty text, clears old
     * cells, reloads the comments into mInteraction and adds one inflated cell per comment.
     * Requires mCommentsCardView, so callers check the same flags as configCommentsCard.
     */
    protected void configCommentsCardContent() {
        mCommentsCardView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        TextView emptyCommentsText = (TextView) mCommentsCardView
                .findViewById(R.id.empty_comments_text);
        emptyCommentsText.setVisibility(View.GONE);
        LinearLayout commentList = (LinearLayout) mCommentsCardView
                .findViewById(R.id.comment_list);
        // Without clearing, each refresh broadcast would append a second copy of every comment.
        commentList.removeAllViews();
        mInteraction.setCommentList(Interaction.retrieveCommentsByEntityId(mInteraction));
        if (mInteraction.getCommentList().size() > 0) {
            for (Bookmark comment : mInteraction.getCommentList()) {
                View commentLayout = mInflater.inflate(R.layout.cell_comment, null);
                // A long press offers a report dialog, but only for comments that do not belong to
                // the user.
                commentLayout.setOnLongClickListener(new CommentLongClickListener(comment));
                TextView commentText = (TextView) commentLayout.findViewById(R.id.comment_text);
                commentText.setText(LinkUtils.Companion.withClickableLinks(comment.getInfo()));
                commentText.setLinkTextColor(AppgradeApplication.listSectionColor);
                commentText.setMovementMethod(LinkMovementMethod.getInstance());
                TextView commentPersonName = (TextView) commentLayout
                        .findViewById(R.id.person_name);
                commentPersonName.setText(comment.getPerson().getName());
                ImageView personImage = (ImageView) commentLayout.findViewById(R.id.person_image);
                personImage.setOnClickListener(new PersonImageClickListener(comment.getPerson()));

                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.showImageOnFail(mEmptyPhotoPlaceholder);
                builder.showImageOnLoading(mLoadingPhotoPlaceholder);
                builder.showImageForEmptyUri(mEmptyPhotoPlaceholder);
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                DisplayImageOptions options = builder.build();
                ImageLoader.getInstance().displayImage(comment.getPerson().getPhoto(), personImage,
                        options);
                ImageView deleteComment = (ImageView) commentLayout
                        .findViewById(R.id.delete_comment);
                // The listener is attached to every cell; the check below hides the icon unless
                // the user is a super user or wrote the comment.
                deleteComment.setOnClickListener(new DeleteCommentClickListener(comment));
                if (User.hasSuperUserAccess() || User.isUserOwner(comment.getPerson().getId())) {
                    deleteComment.setVisibility(View.VISIBLE);
                } else {
                    deleteComment.setVisibility(View.GONE);
                }
                commentList.addView(commentLayout);
            }
        } else {
            // With no comments the list stays empty and the text tells the user so.
            emptyCommentsText.setVisibility(View.VISIBLE);
            emptyCommentsText.setText(ResourceManager.getString(R.string.comment_empty));
        }
    }

    /**
     * Hides the name, info and date views when their values are absent. Info text gets clickable
     * links and no line limit or ellipsis.
     */
    protected void configContentCard() {
        TextView entityName = (TextView) mLinearLayoutInformation.findViewById(R.id.text1);
        if (!TextUtils.isEmpty(mInteraction.getName())) {
            entityName.setText(mInteraction.getName());
        } else {
            entityName.setVisibility(View.GONE);
        }
        TextView entityInfo = (TextView) mLinearLayoutInformation.findViewById(R.id.text2);

        if (!TextUtils.isEmpty(mInteraction.getInfo())) {
            entityInfo.setText(LinkUtils.Companion.withClickableLinks(mInteraction.getInfo()));
            entityInfo.setLinkTextColor(AppgradeApplication.listSectionColor);
            entityInfo.setMovementMethod(LinkMovementMethod.getInstance());
            entityInfo.setMaxLines(Integer.MAX_VALUE);
            entityInfo.setEllipsize(null);
        } else {
            entityInfo.setVisibility(View.GONE);
        }
        TextView entityDate = (TextView) mLinearLayoutInformation.findViewById(R.id.date);
        // The date is hidden when pubDate is 0 and for "poll" interactions; getType must not be
        // null here.
        if (mInteraction.getPubDate() != 0 && !mInteraction.getType().equals("poll")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
            // pubDate is in seconds; the long literal keeps the product in long arithmetic, so 1
            // becomes 1000 ms without int overflow.
            String date = dateFormat.format(mInteraction.getPubDate() * 1000L);
            entityDate.setText(date);
        } else {
            entityDate.setVisibility(View.GONE);
        }
    }

    /**
     * Online, this only requests the bookmarks, and the comments are redrawn when a refresh
     * broadcast arrives. Offline, it shows the comments already stored, when commenting is
     * enabled, and toasts that they could not be fetched.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (Reachability.isConnected()) {
            RequestsManager.getBookmarkByEntityId(mInteraction);
        } else {
            if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
                configCommentsCardContent();
            }
            Toast.makeText(getActivity(),
                            ResourceManager.getString(R.string.comment_get_error),
                            android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Paired with onPause, so these receivers listen only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mDeleteInteractionBroadcastReceiver,
                new IntentFilter(INTERACTION_DELETE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mSendBookmarkBroadcastReceiver,
                new IntentFilter("BOOKMARK_CREATE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mDeleteBookmarkBroadcastReceiver,
                new IntentFilter("BOOKMARK_DELETE"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mBookmarkBroadcastReceiver,
                        new IntentFilter("bookmark_updated_finished"));
    }

    /**
     * The keyboard is hidden first, while getActivity still returns the hosting activity.
     */
    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mDeleteInteractionBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mSendBookmarkBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mDeleteBookmarkBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mBookmarkBroadcastReceiver);
        super.onPause();
    }

    /**
     * Returns false, so the long press is not consumed.
     */
    private class CommentLongClickListener implements View.OnLongClickListener {

        private final Bookmark mComment;

        public CommentLongClickListener(Bookmark comment) {
            mComment = comment;
        }

        @Override
        public boolean onLongClick(View v) {
            if (!mComment.belongsToMe()) {
                new ReportDialog(getBaseActivity(), mComment).show();
            }
            return false;
        }
    }

    /**
     * Checks run in order: login, then connection, then empty text; a logged-out user sees the
     * login dialog even when offline.
     */
    private class SendCommentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (!User.isLoggedIn()) {
                DialogUtils.showLoginDialog(getBaseActivity());
            } else if (!isConnected()) {
                showNoConnectionDialog();
            } else if (isEmptyComment()) {
                showEmptyError();
            } else {
                sendComment(mInteraction);
            }
        }
    }

    private class PersonClickListener implements View.OnClickListener {
        /**
         * The id is unboxed from the Long argument in the constructor, so a null argument fails
         * there.
         */
        private final long mParticipantId;

        public PersonClickListener(Long participantId) {
            mParticipantId = participantId;
        }

        @Override
        public void onClick(View v) {
            NavigationManager.INSTANCE.open(getBaseActivity(), "person", mParticipantId);
        }
    }

    /**
     * Debounces likes: taps at 5000, 5600 and 6100 ms give one accepted, one ignored and one
     * accepted. The time is stored before the login check, so a logged-out tap also starts the
     * window. v must be the ColoredImageView the listener was set on.
     */
    private class LikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
             
            if (User.isLoggedIn()) {
                setLike((ColoredImageView) v, mInteraction);
            } else {
                DialogUtils.showLoginDialog(getBaseActivity());
            }
        }
    }

    private class LikeListClickListener implements View.OnClickListener {

        /**
         * Its own reference to the interaction, which shadows the fragment's field inside this
         * class.
         */
        private final Interaction mInteraction;

        public LikeListClickListener(Interaction interaction) {
            mInteraction = interaction;
        }

        @Override
        public void onClick(View v) {
            BookmarkLikeDetailFragment fragment = BookmarkLikeDetailFragment.Companion.newInstance(mInteraction);
            getBaseActivity().switchContent(fragment);
        }
    }

    /**
     * Confirm dialog: "yes" shows mDialog and calls deleteSync, and the BOOKMARK_DELETE receiver
     * later dismisses mDialog and redraws the list; "no" only closes the dialog.
     */
    private class DeleteCommentClickListener implements View.OnClickListener {

        private Bookmark mBookmark;

        public DeleteCommentClickListener(Bookmark bookmark) {
            mBookmark = bookmark;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.comment_delete));

            builder.setMessage(ResourceManager.getString(R.string.comment_delete_confirm));

            builder.setPositiveButton(ResourceManager.getString(R.string.yes),
                    (dialog, which) -> {
                        mDialog = ProgressDialog.show(getActivity(), "",
                                ResourceManager.getString(R.string.comment_delete_loading),
                                true);
                        mDialog.show();
                        BookmarkManager.deleteSync(mInteraction, mBookmark);
                        dialog.dismiss();
                    }
            );

            builder.setNegativeButton(ResourceManager.getString(R.string.no),
                    (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
