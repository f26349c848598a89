/*
 * Shows the members of a lead team in a list, under a header that sums up the team's synced leads,
 * the leads per member and how many leads are still unsynced. onCreateView adds the header and
 * reads the list type from the arguments. onActivityCreated then runs the team query in
 * configureList before updateHeader, because the header's average depends on the member count that
 * the query sets. The synced total starts from a cached preference, is replaced by each
 * "lead_count" broadcast, and every broadcast-driven change goes through update(), which rebuilds
 * the list and header but keeps the scroll position. The four receivers are live only between
 * onResume and onPause.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import java.text.DecimalFormat;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class LeadTeamListFragment extends ListFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key under which newInstance stores the list type; onCreateView reads it back into
     * mListType.
     */
    private static final String LEAD_TYPE = "LeadType";
    private TextView mTotalLeadsGeneratedText;
    private TextView mLeadPerPerson;
    private TextView mReportButton;
    private LinearLayout mLinearContentLeadTeamInfo;
    private TextView mLeadTeamMemberInfo;
    private TextView mUnsyncedText;

    /**
     * Index of the first visible row, saved before update() swaps the adapter and restored after
     * it.
     */
    private int mListPosition = 0;
    /**
     * Pixel offset of that row's top below the list padding, restored together with mListPosition.
     */
    private int mTopPosition = 0;
    /**
     * Synced lead total shown in the header and passed to the report screen; seeded from
     * preferences in onCreate, then overwritten by the count broadcast.
     */
    private int mTotalLeadsGenerated = 0;
    /**
     * Row count of the last non-empty unfiltered team query; a search leaves it untouched, so the
     * per-person average stays based on the whole team.
     */
    private int mLeadTeamTotalMembers = 0;

    /**
     * Current search text, where empty means no filter; it only takes effect on the next
     * configureList.
     */
    private String mSearch = "";
    /**
     * The UPDATE_DONE receiver acts only while this is true and clears it.
     */
    private boolean mIsRefreshing = false;
    /**
     * Event slug taken when the fragment is constructed; it names the preferences file and scopes
     * the count request and feature flags.
     */
    private String mEventSlug = AppgradeApplication.getAppEventSlug();

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * hasWritePermission.
     */
    private static final int PERMS_REQUEST_CODE = 200;
    String[] mPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opened through the application context at construction, so it can be read in onCreate before
     * any view exists.
     */
    SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(
            mEventSlug, Context.MODE_PRIVATE);

    public static LeadTeamListFragment newInstance(String type) {

        LeadTeamListFragment fragment = new LeadTeamListFragment();
        Bundle args = new Bundle();
        args.putString(LEAD_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached total so the header shows a number before the server count arrives; 0 when the
        // key is absent.
        mTotalLeadsGenerated = settings.getInt("net.lanranor.model.Lead.OFF-COUNT", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The superclass view provides mListView and mSwipeRefreshLayout, which the following
        // steps and configureHeader use.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListEntity = "lead";
        // Must be set before onActivityCreated, where configureList and the background unsynced
        // query pass it to the database.
        mListType = getArguments().getString(LEAD_TYPE);
        // Adds the header here, before configureList sets the adapter in onActivityCreated.
        configureHeader();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setFastScrollEnabled(true);
        // Runs before updateHeader because it sets mLeadTeamTotalMembers, which the average needs.
        configureList();
        updateHeader();
    }

    @Override public void onStart() {
        super.onStart();
        // Only starts the request; the header total changes when a "lead_count" broadcast reaches
        // mLeadCountReceiver.
        loadLeadCount();
    }

    /**
     * Returns null until onCreateView has set the entity, so no page view is built for a fragment
     * with no view.
     */
    @Override protected PageView getPageView() {
        if (mListEntity == null) {
            return null;
        } else {
            return new PageView().setEntity(mListEntity).setType("team").setFavorite(mIsFavorite);
        }
    }

    private void loadLeadCount() {
        RequestsManager.getSyncedLeadsCount(mEventSlug);
    }

    public void configureHeader() {

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent; the ListView supplies its own layout params when the header is
        // added.
        View headerView = inflater.inflate(R.layout.header_lead_team, null);
        mLinearContentLeadTeamInfo = headerView.findViewById(R.id.content_lead_team_info);
        mTotalLeadsGeneratedText = headerView.findViewById(R.id.lead_team_generated_leads_total);
        mLeadPerPerson = headerView.findViewById(R.id.lead_generated_per_person);
        mUnsyncedText = headerView.findViewById(R.id.lead_generated_unsynced_leads_text);

        TextView leadTeamGeneratedTitle = headerView.findViewById(R.id.lead_team_generated_leads_title);
        leadTeamGeneratedTitle.setText(ResourceManager.getString(R.string.lead_synced_leads));

        TextView leadGeneratedPerPersonTitle = headerView.findViewById(R.id.lead_generated_per_person_title);
        leadGeneratedPerPersonTitle.setText(ResourceManager.getString(R.string.lead_per_person_text));

        ColoredTextView syncButton = headerView.findViewById(R.id.lead_team_sync_button);
        syncButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_upload, 0, 0, 0);
        syncButton.setText(ResourceManager.getString(R.string.lead_sync_now));
        Context context = getContext();
        // The toast always shows. Online, data syncs, and the backup is sent at once if storage
        // permission is already held, or from onRequestPermissionsResult once it is granted.
        // Offline, only a dialog appears.
        syncButton.setOnClickListener(v -> {
            Toast.makeText(context, ResourceManager.getString(R.string.lead_backup_recover_msg), Toast.LENGTH_LONG).show();
            if (Reachability.isConnected()) {
                User.syncData();
                if (hasWritePermission()) sendLeadBackup();
            } else {
                showNoConnectionDialog();
            }
        });

        mReportButton = headerView.findViewById(R.id.lead_team_report_button);
        mReportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_report, 0, 0, 0);
        mReportButton.setText(ResourceManager.getString(R.string.lead_report_button_title));
        // The lambda reads mTotalLeadsGenerated at click time, so the report gets the latest total
        // rather than the one from when the header was built.
        mReportButton.setOnClickListener(
                v -> getBaseActivity().switchContent(LeadReportFragment.newInstance(mTotalLeadsGenerated)));

        TextView addMemberButton;
        // Passing false makes the header unselectable; taps therefore reach only team rows.
        mListView.addHeaderView(headerView, null, false);

        // When the flag disables adding members, these views are never bound and
        // mLeadTeamMemberInfo stays null, which updateHeader checks for.
        if (!ResourceManager.getFlag("team_add_member_disable", mEventSlug)) {
            mLeadTeamMemberInfo = headerView.findViewById(R.id.lead_team_add_member_info);
            mLeadTeamMemberInfo.setText(R.string.lead_add_member_tip);

            addMemberButton = headerView.findViewById(R.id.lead_add_team_member_button);
            addMemberButton.setVisibility(View.VISIBLE);
            addMemberButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add, 0, 0, 0);
            addMemberButton.setText(R.string.lead_add_member_button);
            addMemberButton.setOnClickListener(
                    v -> getBaseActivity().switchContent(new LeadAddTeamMemberFragment()));
        }
    }

    private void updateHeader() {

        mTotalLeadsGeneratedText.setText(String.valueOf(mTotalLeadsGenerated));

        // Requiring both counts to be positive avoids dividing by zero and shows "0" instead.
        if (mTotalLeadsGenerated > 0 && mLeadTeamTotalMembers > 0) {
            // One optional decimal; for example 7 leads and 2 members give 3.5, while 6 and 3 give
            // "2" with no fraction.
            DecimalFormat decimalFormat = new DecimalFormat(
                    "####.#");

            String totalLeadteamMembers =
                    decimalFormat.format((float) mTotalLeadsGenerated / mLeadTeamTotalMembers);
            // Turns a locale's comma decimal mark into a dot, so "3,5" becomes "3.5".
            totalLeadteamMembers = totalLeadteamMembers.replace(".0", "").replace(",", ".");

            mLeadPerPerson.setText(String.valueOf(totalLeadteamMembers));
        } else {
            mLeadPerPerson.setText("0");
        }

        // With no synced leads the report button is disabled. If the team also has exactly one
        // member, the stats block is hidden and the add-member tip shown, when that tip was bound.
        if (mTotalLeadsGenerated == 0) {
            mReportButton.setEnabled(false);

            if (mLeadTeamTotalMembers == 1) {
                mLinearContentLeadTeamInfo.setVisibility(View.GONE);

                if (mLeadTeamMemberInfo != null) {
                    mLeadTeamMemberInfo.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mReportButton.setEnabled(true);
        }

        // Runs the unsynced-lead query off the main thread, then posts the text update back
        // through the activity.
        ThreadHelperKt.runOnBackground(() -> {
            int unsynced = AppgradeDatabase.getInstance().retrieveUnsyncedLeadsGeneratedByTeam(mListType);
            FragmentActivity activity = getActivity();
            // The fragment may have been detached while the query was running
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Picks the wording by count: 0 gives the all-synced text, 1 the singular format,
                // and any other value the plural format filled with the count.
                if (unsynced == 0) {
                    mUnsyncedText.setText(ResourceManager.getString(R.string.lead_all_leads_synced));
                } else if (unsynced == 1) {
                    mUnsyncedText.setText(String.format(ResourceManager.getString(R.string.lead_one_lead_not_synced), unsynced));
                } else {
                    mUnsyncedText.setText(String.format(ResourceManager.getString(R.string.lead_many_leads_not_synced), unsynced));
                }
            });
        });


    }

    private void configureList() {

        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        // Extra SQL condition for the team query; with a search it adds a LIKE test on
        // person.search_ascii, and mSearch is passed as the bound argument.
        String where = "";
        if (!TextUtils.isEmpty(mSearch)) {
            where += where + " AND " + "person" + "." + "search_ascii" + " LIKE ? ";
        }

        Cursor data = AppgradeDatabase.getInstance().retrieveLeadTeam(mListType, where, mSearch);

        // Only a non-empty unfiltered result updates the member count; an empty result keeps the
        // previous value.
        if (data.getCount() > 0 && mSearch.isEmpty()) {
            mLeadTeamTotalMembers = data.getCount();
        }

        // Keeps the default selector so it can be restored. The list is first reset to no divider
        // and a transparent selector, and these are put back only when rows exist.
        Drawable selector = mListView.getSelector();

        mListView.setDividerHeight(0);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        if (data.getCount() > 0) {
            mListView.setSelector(selector);
            mListView.setDividerHeight(1);
            mListView.setDrawSelectorOnTop(true);
            // A new adapter is built on every call, which resets the scroll; update() saves and
            // restores the position around this.
            mListView.setAdapter(new LeadTeamCursorAdapter(getActivity(), data, true));
            // When the flag hides team leads, no item click listener is set here, so rows do not
            // open a member's leads.
            if (!ResourceManager.getFlag("lead_hide_team_leads_enable", mEventSlug)) {
                mListView.setOnItemClickListener((parent, view, position, id) -> {
                    KeyboardResources.hideKeyboard(getActivity());
                    // Uses the adapter row id, not the position, so the header row does not shift
                    // which member is opened.
                    LeadListFragment fragment = LeadListFragment.newInstance(mListType, id);
                    getBaseActivity().switchContent(fragment);
                });
            }
        } else {
            // Shows the search variant of the empty view when a search is active.
            showEmptyView(!TextUtils.isEmpty(mSearch));
        }
    }

    @Override
    public void update() {
        // The scroll must be saved before configureList replaces the adapter and restored after
        // updateHeader.
        saveListPosition();
        configureList();
        updateHeader();
        setListPosition();
    }

    private void setListPosition() {
        mListView.setSelectionFromTop(mListPosition, mTopPosition);
    }

    private void saveListPosition() {
        mListPosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // Offset of the first child's top minus the list padding; 0 when the list has no children.
        mTopPosition = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

    public void setSearch(String query) {
        // Only stores the query; the list changes when update() runs next.
        if (!mSearch.equals(query)) {
            mSearch = query;
        }
    }

    /**
     * Returns false after requesting the permission, so the caller does not send the backup now;
     * the send happens after the grant.
     */
    private boolean hasWritePermission() {
        int permissionResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(mPermissions, PERMS_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Checks only the first result, since only one permission is requested; a denial or an unknown
     * code goes to the superclass.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == PERMS_REQUEST_CODE) && grantResults.length > 0
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            sendLeadBackup();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void sendLeadBackup() {
        LeadBackup leadBackup = new LeadBackup();
        leadBackup.send();
    }

    protected void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
        builder.setMessage(ResourceManager.getString(R.string.no_connection_message));
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.ok),
                (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    private void showFeedbackDialog(String title, String feedbackMessage, String ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(feedbackMessage);
        builder.setCancelable(true);
        builder.setNeutralButton(ok, (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Hides the list and shows the empty view. Outside a search, the strings are looked up by name
     * from the list type, so a type "t" uses "t_empty_title" and "t_empty_description".
     */
    @Override protected void showEmptyView(boolean search) {

        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle;
        String emptyDescription;
        int emptyImage;

        if (search) {
            emptyTitle = ResourceManager.getString(R.string.search_empty_title);
            emptyDescription = ResourceManager.getString(R.string.search_empty_description);
            emptyImage = R.drawable.search_empty_image;
        } else {
            emptyTitle = ResourceManager.getString(mListType + "_empty_title");
            emptyDescription = ResourceManager.getString(mListType + "_empty_description");
            emptyImage = R.drawable.lead_empty_image;
        }

        ColoredTextView title = mEmptyView.findViewById(R.id.empty_title);
        title.setText(emptyTitle);
        TextView description = mEmptyView.findViewById(R.id.empty_description);
        description.setText(emptyDescription);
        ColoredImageView image = mEmptyView.findViewById(R.id.empty_image);
        image.setImageResource(emptyImage);

    }

    /**
     * Online, this starts the content service, and the refresh ends when mUpdateMessageReceiver
     * gets UPDATE_DONE. Offline, the spinner stops at once and a toast explains why.
     */
    @Override public void onRefresh() {
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            Intent msgIntent = new Intent(getActivity(), EventContentManager.class);
            getActivity().startService(msgIntent);
        } else {
            mIsRefreshing = true;
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override public void onResume() {
        super.onResume();

        // Registered only while resumed; broadcasts sent while the fragment is paused are not
        // received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver,
                new IntentFilter("UPDATE_DONE"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLeadCountReceiver,
                new IntentFilter("lead_count"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLeadRequestReceiver,
                new IntentFilter("LEAD_REQUEST_DONE"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLeadBackupReceiver,
                new IntentFilter("lead_backup_broadcast"));

        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override public void onPause() {

        // Unregisters the same four receivers registered in onResume, before the superclass
        // pauses.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLeadCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLeadRequestReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLeadBackupReceiver);

        super.onPause();
    }

    /**
     * Finishes a pull-to-refresh: it stops the spinner, shows the up-to-date toast and rebuilds
     * the list, but only if mIsRefreshing is set.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                mIsRefreshing = false;
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);
                update();
            }
        }
    };

    /**
     * Replaces the total with the broadcast count, or 0 when the extra is missing, then rebuilds
     * the list and header.
     */
    private BroadcastReceiver mLeadCountReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            mTotalLeadsGenerated = intent.getIntExtra("count", 0);
            update();
        }
    };

    /**
     * Asks for a new synced count and rebuilds at once with the current total; the new count comes
     * later through mLeadCountReceiver.
     */
    private BroadcastReceiver mLeadRequestReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            loadLeadCount();
            update();
        }
    };

    /**
     * Closes the progress dialog, then triggers the lead backup request on success, or shows a
     * feedback dialog when "success" is false or missing.
     */
    private BroadcastReceiver mLeadBackupReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                RequestsManager.triggerLeadBackup();
            } else {
                showFeedbackDialog(
                        ResourceManager.getString(R.string.lead_backup_title),
                        ResourceManager.getString(R.string.lead_backup_error),
                        ResourceManager.getString(R.string.lead_backup_ok_button)
                );
            }
        }
    };

}
