/*
 * Shows audience question sessions in one list split into an open section and a recent section, or
 * an empty-state layout when both lists are empty. onCreateView captures the current time in
 * seconds, fetches two session lists from OnGoing, joins them with open sessions first, and gives
 * the result to SessionListAdapter wrapped in ListSectionedAdapter. Between onResume and onPause a
 * local receiver for "update_question" fetches both lists again with the same captured time and
 * pushes the joined list into the adapter. onStart calls RequestsManager.getQuestions on every
 * start.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.MenuApp;
import net.lanranor.model.OnGoing;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

public class SessionListFragment extends ContentFragment {

    private SessionListAdapter mAdapter;

    /**
     * These four views exist only in the empty layout and are bound only in the empty branch of
     * onCreateView, so they stay null while the list layout is shown.
     */
    @Bind(R.id.session_title)
    TextView mEmptyTitle;

    @Bind(R.id.session_description)
    TextView mEmptyDescription;

    @Bind(R.id.on_going_list_description)
    TextView mEmptyListDescription;

    @Bind(R.id.button_sessions_redirect)
    Button mEmptyButton;

    /**
     * Epoch seconds captured once in onCreateView; the receiver reuses this value, so refreshes
     * query the same time window rather than the time of the broadcast.
     */
    long timeInSeconds;

    private List<OnGoing> mSessionOnGoingList;
    private List<OnGoing> mSessionPastList;
    /**
     * Open sessions followed by recent ones; the section header positions built in onCreateView
     * depend on this order.
     */
    private List<OnGoing> mAllSessionList;

    @OnClick(R.id.button_sessions_redirect)
    public void goToOnGoing() {
        getBaseActivity().switchContent(OnGoingFragment.Companion.newInstance("conference"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Milliseconds divided by 1000 gives whole epoch seconds, the unit both retrieveSessions
        // calls take.
        timeInSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
        mSessionOnGoingList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds, true);
        // Same query with the flag false and a second bound 1800 seconds (30 minutes) earlier than
        // now, giving the recent list.
        mSessionPastList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds - 1800, false);
        mAllSessionList = getAllSessions();

        int onGoingQuestionsSize = mSessionOnGoingList.size();
        int pastQuestionsSize = mSessionPastList.size();

        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.session_title));

        View view;

        if (mAllSessionList.size() > 0) {
            view = inflater.inflate(R.layout.activity_sessions_questions, null, false);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.sessions_recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            mAdapter = new SessionListAdapter(mAllSessionList, getBaseActivity());
            ArrayList<ListSectionedAdapter.Section> sections = new ArrayList<>();

            // Example: 3 open and 2 recent sessions give an "open" header before item 0 and a
            // "recent" header before item 3; with no open sessions only the recent header is
            // added, at 0.
            if (onGoingQuestionsSize > 0) {
                sections.add(new ListSectionedAdapter.Section(0, ResourceManager.getString(R.string.session_open)));
            }

            if (pastQuestionsSize > 0) {
                sections.add(new ListSectionedAdapter.Section(onGoingQuestionsSize, ResourceManager.getString(R.string.session_recent)));
            }

            ListSectionedAdapter mSectionedAdapter = new ListSectionedAdapter(mAdapter);
            mSectionedAdapter.setSections(sections);

            recyclerView.setAdapter(mSectionedAdapter);
        } else {
            view = inflater.inflate(R.layout.sessions_empty, null, false);
            // Binding happens only here, which is why the empty-state fields are usable only in
            // this branch.
            ButterKnife.bind(this, view);
            mEmptyTitle.setText(ResourceManager.getString(R.string.session_empty_title));
            mEmptyDescription.setText(ResourceManager.getString(R.string.session_empty_description));
            mEmptyListDescription.setText(ResourceManager.getString(R.string.session_description_session_empty));
            mEmptyButton.setText(ResourceManager.getString(R.string.session_redirect_button));

            MenuApp sessionModule = MenuApp.retrieveMenuByLink("conference");
            // A null mode and any mode other than "ongoing" both hide the redirect button.
            if (sessionModule.getMode() == null || !sessionModule.getMode().equals("ongoing")) {
                mEmptyButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private List<OnGoing> getAllSessions() {
        List<OnGoing> allSessionList = new ArrayList<>();
        allSessionList.addAll(mSessionOnGoingList);
        allSessionList.addAll(mSessionPastList);

        return allSessionList;
    }

    @Override
    public void onStart() {
        super.onStart();
        RequestsManager.getQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so updates are received only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mQuestionUpdated, new IntentFilter("update_question"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mQuestionUpdated);
        super.onPause();
    }

    private BroadcastReceiver mQuestionUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mAdapter is null when the empty layout was shown, so a broadcast then changes
            // nothing and the empty screen stays until the view is rebuilt. Only the adapter data
            // is replaced; the section headers keep the positions set in onCreateView.
            if (mAdapter != null) {
                mSessionOnGoingList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds, true);
                mSessionPastList = OnGoing.Companion.retrieveSessions(timeInSeconds, timeInSeconds - 1800, false);
                mAllSessionList = getAllSessions();
                mAdapter.updateData(mAllSessionList);
            }
        }
    };

    @Override
    protected PageView getPageView() {
        return new PageView()
                .setEntity("question")
                .setType("audience");
    }
}
