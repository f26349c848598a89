/*
 * Shows the questions of one on-going entry, whose id comes from the fragment arguments, as a list
 * with section headers. getAllQuestions loads the pending, approved and replied lists into shared
 * fields. getSections reads those fields, so it must run after them, to place one header before
 * each non-empty group. Once the activity exists, bookmark counts are requested for the first
 * rows. Replies arrive as local broadcasts that patch the adapter model and the visible row. An
 * "update_question" broadcast reloads all lists and headers.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class QuestionOnGoingFragment extends ContentFragment {

    /**
     * Set once in onCreate from the arguments; it keys every question query and the page view sent
     * to analytics.
     */
    private long mOnGoingId;

    @Bind(R.id.recycler_view) RecyclerView mRecyclerList;

    private static final String ID = "id";

    private QuestionOnGoingSectionedAdapter mSectionedAdapter;

    /**
     * Filled only by getAllQuestions and read by getSections, so the three lists always describe
     * the same load and give the header offsets.
     */
    private ArrayList<Question> mAnsweredQuestions;
    private List<Question> mApprovedQuestions;
    private List<Question> mPendingQuestions;

    public static QuestionOnGoingFragment newInstance(long onGoingId) {

        QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
        Bundle args = new Bundle();

        args.putLong(ID, onGoingId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only instances built by newInstance carry the id; without arguments getArguments()
        // returns null and this line throws.
        mOnGoingId = getArguments().getLong(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_title));
        View view = inflater.inflate(R.layout.fragment_recycler_view, null, false);
        ButterKnife.bind(this, view);

        // getAllQuestions must run before getSections, because the sections are computed from the
        // lists that this call fills.
        QuestionOnGoingAdapter adapter = new QuestionOnGoingAdapter(getAllQuestions(), getBaseActivity(), mOnGoingId);
        mSectionedAdapter = new QuestionOnGoingSectionedAdapter(adapter);

        mSectionedAdapter.setSections(getSections());

        mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));

        mRecyclerList.setAdapter(mSectionedAdapter);
        mRecyclerList.addOnScrollListener(new QuestionOnGoingScrollListener(mSectionedAdapter));

        return view;
    }

    /**
     * Pending questions (status 0) load only for users with super-user access; other users get an
     * empty list, so they see no pending header.
     */
    private ArrayList<Question> getAllQuestions() {

        // status 0: pending, 2: approved, 3: replied
        mPendingQuestions = User.hasSuperUserAccess() ? Question.retrieveQuestionsByOnGoing(mOnGoingId, 0) : new ArrayList<>();
        mApprovedQuestions = Question.retrieveQuestionsByOnGoing(mOnGoingId, 2);
        mAnsweredQuestions = Question.retrieveQuestionsByOnGoing(mOnGoingId, 3);

        // Concatenation order (pending, approved, replied) must match the order of offsets built
        // in getSections.
        ArrayList<Question> allQuestions = new ArrayList<>();

        allQuestions.addAll(mPendingQuestions);
        allQuestions.addAll(mApprovedQuestions);
        allQuestions.addAll(mAnsweredQuestions);

        return allQuestions;
    }

    /**
     * Each header's first position is the number of questions in the earlier groups plus one: with
     * 2 pending, 3 approved and 1 replied, they are 1, 3 and 6. An empty group adds no header.
     */
    private ArrayList<QuestionOnGoingSectionedAdapter.Section> getSections() {

        ArrayList<QuestionOnGoingSectionedAdapter.Section> sections = new ArrayList<>();

        if (mPendingQuestions.size() > 0)
            sections.add(new QuestionOnGoingSectionedAdapter.Section(1, ResourceManager.getString(R.string.question_section_pending)));

        if (mApprovedQuestions.size() > 0)
            sections.add(new QuestionOnGoingSectionedAdapter.Section(mPendingQuestions.size() + 1, ResourceManager.getString(R.string.question_section_popular)));

        if (mAnsweredQuestions.size() > 0)
            sections.add(new QuestionOnGoingSectionedAdapter.Section(mPendingQuestions.size() + mApprovedQuestions.size() + 1, ResourceManager.getString(R.string.question_section_replied)));

        return sections;
    }

    /**
     * Requests bookmark counts for the first (up to 4) items of the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBookmarkCountForFirstItems();
    }

    private void getBookmarkCountForFirstItems() {

        // The count includes header rows, and it is capped so that at most 4 requests go out.
        int itemCount = mSectionedAdapter.getItemCount();

        if (itemCount >= 4) {
            itemCount = 4;
        }
        for (int i = 0; i < itemCount; i++) {

            long itemId = mSectionedAdapter.getItemId(i);

            // Header rows report id -1, so only question rows trigger a request.
            if (itemId > 0) {
                // The sectioned position i travels with the request so the reply broadcast can
                // find the same row again.
                RequestsManager.getBookmarkCount(mSectionedAdapter.getItem(i), i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; this fragment reloads its lists only when an "update_question"
        // broadcast arrives.
        RequestsManager.getQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(View.GONE);
        // Receivers live only between onResume and onPause, so count or update broadcasts sent
        // while paused are not seen here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated, new IntentFilter("update_question"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionInteractionCountReceiver, new IntentFilter("bookmark_count"));
    }

    @Override
    public void onPause() {

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionInteractionCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);
        super.onPause();
    }

    private BroadcastReceiver mQuestionInteractionCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int likes = intent.getExtras().getInt("like_count");
            int comments = intent.getExtras().getInt("comment_count");
            int itemPosition = intent.getExtras().getInt("position");
            long itemId = intent.getExtras().getLong("entity_id");

            LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerList.getLayoutManager();
            int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

            // Rows outside the visible range are skipped; they show the model's values when they
            // are bound next.
            if (itemPosition >= firstVisiblePosition && itemPosition <= lastVisiblePosition) {

                // RecyclerView children are indexed from the first visible row, so if the first
                // visible row is 2, position 4 maps to child 2.
                View view = mRecyclerList.getChildAt(itemPosition - firstVisiblePosition);

                // Update the adapter model first so the counts survive view recycling.
                if (view != null) {

                    mSectionedAdapter.updateCount(itemId, itemPosition, likes, comments);

                    ColoredTextView mLikeCount = (ColoredTextView) view.findViewById(R.id.like_count);
                    if (mLikeCount != null) {
                        mLikeCount.setText(String.valueOf(likes));
                    }

                    TextView mCommentCount = (TextView) view.findViewById(R.id.comment_count);
                    if (mCommentCount != null) {
                        mCommentCount.setText(String.valueOf(comments));
                    }
                }
            }
        }
    };

    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter exists only after onCreateView, so a broadcast that arrives earlier is
            // ignored.
            if (mSectionedAdapter != null) {
                // Questions are reloaded first because getSections reads the lists that
                // getAllQuestions refreshes; setSections then triggers the redraw.
                mSectionedAdapter.updateData(getAllQuestions());
                mSectionedAdapter.setSections(getSections());
            }
        }
    };

    @Override
    protected PageView getPageView() {
        // The analytics entity carries only the id.
        OnGoing entity = new OnGoing();
        entity.setId(mOnGoingId);

        return new PageView()
                .setEntity("question")
                .setType("session")
                .setDetail(true)
                .setObject(entity);
    }
}
