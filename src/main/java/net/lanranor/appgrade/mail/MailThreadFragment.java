/*
 * Shows one mail thread and handles the actions on it. When the view is created, it loads the
 * thread's mails, participant ids and participant names for the stored parent id. It then sets the
 * action bar and header from the first mail's type, fills a recycler list and records a "read"
 * action. The first mail drives most choices: the titles, whether a report item appears, what gets
 * reported, and the name and type passed on when composing. Taps on the new-message icon or the
 * participant list replace the content with a compose screen or a person list, both fed the
 * participant ids loaded in onCreateView.
 */
package net.lanranor.appgrade.mail;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Mail;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class MailThreadFragment extends ContentFragment {

    private static final String PARENT_ID = "parent_id";
    private static final String EVENT_SLUG = "event_slug";

    private long mParentId;

    private List<Mail> mMails;

    /**
     * Participant ids of the thread, loaded in onCreateView and handed to both the compose screen
     * and the person list.
     */
    private long[] mPersonsId;
    /**
     * Participant names joined with ", ", rebuilt by getPersonsName and shown in the header.
     */
    private String mPersonsName = "";

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerList;

    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;

    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderTitle;

    @Bind(R.id.mail_header_add_person)
    ImageView mHeaderIconMeeting;

    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;

    @Bind(R.id.mail_thread_new_message_icon)
    ColoredImageView mNewMessageIconView;

    @Bind(R.id.mail_thread_new_message_text)
    TextView mNewMessageTextView;

    /**
     * Read once when the fragment is constructed and used only by getPersonsName, while
     * onCreateView fetches the slug again for its own queries.
     */
    private String mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();

    /******************************************************************************
     * Construction
     */

    public static MailThreadFragment newInstance(long parentId) {
        MailThreadFragment fragment = new MailThreadFragment();

        Bundle args = new Bundle();
        // The parent id travels in the arguments bundle and is read back in onCreate.
        args.putLong(PARENT_ID, parentId);
        fragment.setArguments(args);

        return fragment;
    }

    /******************************************************************************
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mParentId = getArguments().getLong(PARENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // onCreateOptionsMenu reads mMails.get(0), which is loaded just below in this method.
        setHasOptionsMenu(true);
        mMails = Mail.retrieveThread(mParentId, AppgradeApplication.getEventSlugWithUnifiedLogin());
        mPersonsId = Mail.retrievePersonsIdInThread(mParentId, AppgradeApplication.getEventSlugWithUnifiedLogin());
        // Must run before the header text is set and before sendNewMessage reads mPersonsName.
        getPersonsName();
        // The thread must hold at least one mail, because every branch here and below reads
        // mMails.get(0).
        if (mMails.get(0).getType().equals("match")) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_match_title, AppgradeApplication.getAppEventSlug()));
        } else {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.message));
        }
        View view = inflater.inflate(R.layout.fragment_mail_thread, container, false);
        // Binding must happen before any of the annotated view fields are touched below.
        ButterKnife.bind(this, view);

        MailThreadAdapter adapter = new MailThreadAdapter(getBaseActivity(), mMails);
        mRecyclerList.setLayoutManager(new LinearLayoutManager(mRecyclerList.getContext()));
        mRecyclerList.setAdapter(adapter);
        // Scrolls to the newest (last) entry; with three mails this is position 2.
        mRecyclerList.scrollToPosition(mMails.size() - 1);

        mHeader.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        // "meeting" prefixes the first mail's name, "match" uses a fixed description with the app
        // event slug, and any other type shows the name alone.
        if (mMails.get(0).getType().equals("meeting")) {
            mHeaderTitle.setText(ResourceManager.getString(R.string.mail_meeting_prefix) + " " + mMails.get(0).getName());
        } else if (mMails.get(0).getType().equals("match")) {
            mHeaderTitle.setText(ResourceManager.getString(R.string.mail_match_description, AppgradeApplication.getAppEventSlug()));
        } else {
            mHeaderTitle.setText(mMails.get(0).getName());
        }
        mHeaderTitle.setTextColor(AppgradeApplication.mainTextColor);
        mNewMessageTextView.setHint(ResourceManager.getString(R.string.mail_description_hint));
        mHeaderPersonList.setText(mPersonsName);
        mHeaderPersonList.setTextColor(AppgradeApplication.mainTextColor);
        mHeaderIconMeeting.setImageDrawable(getResources().getDrawable(R.drawable.icon_organization));
        mHeaderIconMeeting.setColorFilter(AppgradeApplication.mainTextColor);


        // Runs every time the view is created, so each visit records another read action.
        markThreadAsRead();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Menu items

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_mail, menu);

        // The report item is shown only when the first mail is not the user's own; the icon tint
        // is applied only on API 26 and up, where setIconTintList exists.
        if (!mMails.get(0).belongsToMe()) {
            menu.findItem(R.id.menu_report).setVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menu.findItem(R.id.menu_report).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report) {
            // Reports the thread's first mail.
            new ReportDialog(getBaseActivity(), mMails.get(0)).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /******************************************************************************
     * Actions
     */

    @OnClick(R.id.mail_thread_new_message_icon)
    public void sendNewMessage() {
        // Passes the participants, parent id and the first mail's name and type to the compose
        // screen.
        getBaseActivity().switchContent(NewMessageFragment.newInstance(mPersonsId,
                mPersonsName,
                mParentId,
                mMails.get(0).getName(),
                mMails.get(0).getType()));
    }

    @OnClick(R.id.mail_header_person_list)
    public void showParticipantList() {
        PersonListFragment personListFragment = PersonListFragment.newInstance("participant");
        // The person list is limited to this thread's participant ids.
        personListFragment.setPersonIds(mPersonsId);
        getBaseActivity().switchContent(personListFragment);
    }

    private void markThreadAsRead() {
        // Timestamp in seconds
        long time = Calendar.getInstance().getTimeInMillis() / 1000;
        BookmarkManager.saveActionAsync(mMails.get(0), "read", "", time, 1);
    }

    private void getPersonsName() {
        mPersonsName = "";
        // Each name is appended with a trailing ", "; names "A" and "B" give "A, B, ".
        for (String name : Mail.retrievePersonsNameInThread(mParentId, mEventSlug)) {
            mPersonsName += name + ", ";
        }
        // Drop the trailing ", "
        if (!mPersonsName.isEmpty()) {
            // Removes the last two characters, so "A, B, " becomes "A, B"; with no names the
            // string stays empty and this is skipped.
            mPersonsName = mPersonsName.substring(0, mPersonsName.length() - 2);
        }

    }
}
