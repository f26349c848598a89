/*
 * Lists the questions of one ongoing item, whose id is kept for posting, in a RecyclerView.
 * Position 0 is always a header card that opens the question posting screen. After it comes a
 * single empty-state row when the list is empty, or one row per question, shifted by one through
 * getItem. Each question row shows like and comment counts. For super users, pending questions
 * (status 0) show approve and decline buttons, and status 2 questions show an answer button; each
 * button sends a status update. A like tap is handled on a background thread: it changes the count
 * in memory, updates the row on the UI thread, then saves the action and the new count.
 * mLastClickTime is shared by all rows.
 */
package net.lanranor.appgrade.question;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.NamedEvent;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class QuestionOnGoingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these three values, so the null return in onCreateViewHolder is
     * not reached for them.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_ITEM = 3;

    private final int mDisabledColor;

    private final String mQuestionAcceptString;
    private final String mQuestionDeclinedString;
    private final String mQuestionAnswerString;

    private BaseActivity mBaseActivity;
    private ArrayList<Question> mQuestionList;

    private long mOnGoingId;

    /**
     * Time of the last accepted like tap, shared by all rows, so a tap on any row within one
     * second of the last accepted one is ignored.
     */
    private long mLastClickTime;

    public QuestionOnGoingAdapter(ArrayList<Question> questionList, BaseActivity activity, Long onGoingId) {
        mQuestionList = questionList;
        mBaseActivity = activity;

        mOnGoingId = onGoingId;

        mDisabledColor = AppgradeApplication.disabledColor;

        mQuestionAcceptString = ResourceManager.getString(R.string.question_approve);
        mQuestionDeclinedString = ResourceManager.getString(R.string.question_reject);
        mQuestionAnswerString = ResourceManager.getString(R.string.question_answer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            // create a new view
            View questionCard = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_post, parent, false);
            return new HeaderViewHolder(questionCard);
        } else if (viewType == TYPE_EMPTY) {
            View emptyCard = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_question_ongoing_empty, parent, false);
            return new EmptyViewHolder(emptyCard);
        } else if (viewType == TYPE_ITEM) {
            View questionCard = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_cell_question_ongoing, parent, false);
            return new QuestionViewHolder(questionCard);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class; only item rows need a question, which getItem looks up.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.onBindViewHolder();
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder header = (EmptyViewHolder) holder;
            header.onBindViewHolder();
        } else if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            Question question = getItem(position);
            questionHolder.onBindViewHolder(question);
        }
    }

    /**
     * Only valid for item rows: row 1 gives question 0, while row 0 would give index -1.
     */
    public Question getItem(int position) {
        //-1 because we are displacing all the data by one
        return mQuestionList.get(position - 1);
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        // With no questions, the row after the header is the empty-state row.
        return (mQuestionList.size() == 0) ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        //+1 because we are adding a header
        return (mQuestionList.size() == 0) ? 2 : mQuestionList.size() + 1;
    }

    /**
     * Header and empty rows both report id 0; question rows use the question's id.
     */
    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            return 0;
        }
        if (mQuestionList.size() == 0) {
            return 0;
        }
        return getItem(position).getId();
    }

    /**
     * The given list is kept itself, not copied, so later changes made by the caller show up at
     * the next refresh.
     */
    public void updateData(ArrayList<Question> questionArrayList) {
        mQuestionList = questionArrayList;
        notifyDataSetChanged();
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private TextView mPersonName;
        private ColoredImageView mLikeButton;
        private ImageView mCommentButton;
        private ColoredTextView mLikeText;
        private TextView mCommentText;
        private TextView mQuestionInfo;
        private ColoredTextView mApprovedButton;
        private ColoredTextView mDeclinedButton;
        private ColoredTextView mReplyButton;
        private LinearLayout mPendingLayout;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mPersonName = (TextView) itemView.findViewById(R.id.person_name);
            mQuestionInfo = (TextView) mView.findViewById(R.id.question_info);

            mLikeButton = (ColoredImageView) itemView.findViewById(R.id.like_button);
            mLikeText = (ColoredTextView) itemView.findViewById(R.id.like_count);

            mCommentButton = (ImageView) itemView.findViewById(R.id.comment_button);
            mCommentText = (TextView) mView.findViewById(R.id.comment_count);

            mPendingLayout = (LinearLayout) mView.findViewById(R.id.pending_layout);
            mReplyButton = (ColoredTextView) mView.findViewById(R.id.answer_button);
            mApprovedButton = (ColoredTextView) mView.findViewById(R.id.approve_button);
            mDeclinedButton = (ColoredTextView) mView.findViewById(R.id.decline_button);
        }

        /**
         * Holders are reused across rows, so every visibility below is set in both branches.
         */
        public void onBindViewHolder(Question question) {

            mQuestionInfo.setText(question.getInfo());

            mPersonName.setText(question.getPerson().getName());

            // Pending questions (status 0) do not open the detail screen.
            mView.setOnClickListener(v -> {
                if (question.getStatus() != 0) {
                    QuestionDetailFragment detailFragment = QuestionDetailFragment.newInstance(question.getId());
                    mBaseActivity.switchContent(detailFragment);
                }
            });

            // The like and comment views are looked up once in the constructor and checked for
            // null here, so a row layout can leave them out.
            if (mLikeText != null) {
                mLikeText.setText(String.valueOf(question.getLikes()));
                int likeImage = isLiked(question) ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                mLikeButton.setImageResource(likeImage);
                mLikeButton.setOnClickListener(new LikeClickListener(question, mLikeText));
            }

            if (mCommentText != null) {
                mCommentText.setText(String.valueOf(question.getComments()));
                // The comment icon is always tinted with the disabled color.
                BitmapUtils.applyColor(mCommentButton, mDisabledColor);
            }

            // Super users see approve and decline instead of likes and comments on pending
            // questions; approve sends status 2, decline sends 1.
            if (User.hasSuperUserAccess() && question.getStatus() == 0) {
                mView.findViewById(R.id.like_and_comment_layout).setVisibility(View.GONE);
                mPendingLayout.setVisibility(View.VISIBLE);

                mApprovedButton.setText(mQuestionAcceptString);
                mApprovedButton.setOnClickListener(new ModerationClickListener(2, question));

                mDeclinedButton.setText(mQuestionDeclinedString);
                mDeclinedButton.setOnClickListener(new ModerationClickListener(1, question));
            } else {
                mView.findViewById(R.id.like_and_comment_layout).setVisibility(View.VISIBLE);
                mPendingLayout.setVisibility(View.GONE);
            }

            // Questions in status 2, the value approve sends, get an answer button that sends
            // status 3.
            if (User.hasSuperUserAccess() && question.getStatus() == 2) {
                mReplyButton.setText(mQuestionAnswerString);
                mReplyButton.setOnClickListener(new ModerationClickListener(3, question));
                mReplyButton.setVisibility(View.VISIBLE);
            } else {
                mReplyButton.setVisibility(View.GONE);
            }
        }

        /**
         * Sends the target status for a question; the local list is not changed here.
         */
        private class ModerationClickListener implements View.OnClickListener {

            Question mAnsweredQuestion;
            int mStatus;

            public ModerationClickListener(int status, Question question) {
                mStatus = status;
                mAnsweredQuestion = question;
            }

            @Override
            public void onClick(View v) {
                UpdateQuestion jsonBody = new UpdateQuestion();
                jsonBody.setId(mAnsweredQuestion.getId());
                jsonBody.setStatus(mStatus);
                // Without a connection only a dialog is shown and nothing is sent.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog();
                } else {
                    RequestsManager.updateStatusQuestion(jsonBody);
                }
            }
        }
    }

    private class LikeClickListener implements View.OnClickListener {

        private final Question mQuestion;
        private ColoredTextView mLikeCount;

        public LikeClickListener(Question question, ColoredTextView likeCount) {
            mQuestion = question;
            this.mLikeCount = likeCount;
        }

        @Override
        public void onClick(View v) {

            // Example: with an accepted tap at 5000 ms, a tap at 5600 ms gives 600 < 1000 and is
            // ignored, while one at 6100 ms is handled.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            if (User.isLoggedIn()) {
                // The listener is only set on mLikeButton, a ColoredImageView, so the cast holds.
                setLike((ColoredImageView) v, mLikeCount, mQuestion);
            } else {
                DialogUtils.showLoginDialog(mBaseActivity);
            }
        }
    }

    /**
     * A question not liked yet gets like = 1 and its count goes up by one; a liked one gets 0 and
     * the count goes down by one. The count changes before the UI update is posted, so the row
     * shows the new number. The icon is chosen from the like value computed here, not from a new
     * read of the bookmark.
     */
    private void setLike(final ColoredImageView view, final ColoredTextView likeCountTextView, final Question question) {

        ThreadHelperKt.runOnBackground(() -> {

            int like = !isLiked(question) ? 1 : 0;
            if (like != 0) {
                question.setLikes(question.getLikes() + 1);
            } else {
                question.setLikes(question.getLikes() - 1);
            }

            mBaseActivity.runOnUiThread(() -> {
                int likeImage = like != 0 ? R.drawable.icon_like_on : R.drawable.icon_like_off;
                view.setImageResource(likeImage);
                likeCountTextView.setText(String.valueOf(question.getLikes()));
            });

            // Sends the toggled like action, then stores the new count in the local database.
            BookmarkManager.saveActionAsync(question, "like", like);

            AppgradeDatabase.getInstance().updateBookmarkCount("like", question, question.getLikes());
        });
    }

    /**
     * A missing "like" bookmark, or one whose active flag is not 1, counts as not liked.
     */
    protected boolean isLiked(Entity entity) {
        Bookmark runningBookmark = entity.getBookmarks().get("like");
        return (runningBookmark != null
                && runningBookmark.getActive() == 1);
    }

    /**
     * Cancelable, with one neutral button that just closes it.
     */
    protected void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
        builder.setMessage(ResourceManager.getString(R.string.question_change_status_no_connection));
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.comment_got_it),
                (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private ColoredTextView emptyTitle;
        private TextView emptyDescription;

        public EmptyViewHolder(View view) {
            super(view);
            emptyTitle = (ColoredTextView) view.findViewById(R.id.title_question);
            emptyDescription = (TextView) view.findViewById(R.id.title_description_question);
        }

        /**
         * The texts are set each time the row is bound.
         */
        public void onBindViewHolder() {
            emptyTitle.setText(ResourceManager.getString(R.string.question_empty_title));
            emptyDescription.setText(ResourceManager.getString(R.string.question_empty_description));
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private CardView mCard;
        private TextView mHint;
        private ColoredImageView mIcon;

        public HeaderViewHolder(View view) {
            super(view);
            mHint = (TextView) view.findViewById(R.id.send_hint);
            mCard = (CardView) view.findViewById(R.id.card_post);
            mIcon = (ColoredImageView) view.findViewById(R.id.post_icon);
        }

        public void onBindViewHolder() {
            mIcon.setImageResource(R.drawable.menu_question);
            mHint.setText(ResourceManager.getString(R.string.question_send_hint));

            // Logged-in users get a "newQuestion" analytics event and the posting screen for
            // mOnGoingId; others get the login dialog.
            mCard.setOnClickListener(v -> {
                if (User.isLoggedIn()) {
                    AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("newQuestion"));

                    QuestionPostFragment questionPostFragment = QuestionPostFragment.newInstance(mOnGoingId);
                    mBaseActivity.switchContent(questionPostFragment);
                } else {
                    DialogUtils.showLoginDialog(mBaseActivity);
                }
            });
        }
    }
}
