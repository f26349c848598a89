/*
 * Shows leads of one type in two tabs, the user's own leads list and the team leads list, both
 * built in onAttach from the "type" argument. It also sets up a floating button that opens the
 * barcode reader, and passes the scanned text on to open a lead. Search and favorite filter
 * changes from the base class reach only the child fragment that is visible at that moment, which
 * then reloads itself.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.analytics.events.NamedEvent;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

public class LeadFragment extends EntityListFragment {

    private LeadListFragment mLeadListFragment;

    private LeadTeamListFragment mLeadTeamListFragment;

    /**
     * Links the scanner launch to its result in onActivityResult; results with any other code are
     * ignored there.
     */
    public static final int BARCODE_REQUEST_CODE = 10101;

    /**
     * The type is stored under the "type" key, which onAttach reads back as the entity type.
     */
    public static LeadFragment newInstance(String type) {
        LeadFragment fragment = new LeadFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag only changes the icon; both icons open the same scanner activity.
        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_qrcode));
        } else {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_barcode));
        }
        mFloatingButton.setVisibility(View.VISIBLE);
        mFloatingButton.setOnClickListener(view -> {
            Intent cameraIntent = new Intent(getActivity(), BarcodeReaderActivity.class);
            AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("captureLeadClick"));
            startActivityForResult(cameraIntent, BARCODE_REQUEST_CODE);
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mEntityName = "lead";
        // Without arguments the type is an empty string, which both child lists then receive.
        mEntityType = getArguments() != null ? getArguments().getString("type") : "";

        ArrayList<Tab> tabs = new ArrayList<>();
        // Owner id 0 is passed here; LeadListFragment replaces it with the participant id when its
        // hide-team-leads flag is on.
        mLeadListFragment = LeadListFragment.newInstance(mEntityType, 0);
        mLeadTeamListFragment = LeadTeamListFragment.newInstance(mEntityType);
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_retrieved_title), mLeadListFragment, mScreenName + " List"));
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_tab_team), mLeadTeamListFragment, mScreenName + " List"));
        setTabs(tabs);
    }

    @Override
    protected void configActionBar() {
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
    }

    @Override
    protected void applySearch() {
        // Each child is updated only when visible, so a hidden tab keeps its old search until a
        // later search change reaches it while it is shown.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setSearch(mSearch);
            mLeadListFragment.update();
        }

        if (mLeadTeamListFragment != null && mLeadTeamListFragment.isVisible()) {
            mLeadTeamListFragment.setSearch(mSearch);
            mLeadTeamListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        // Only the own-leads list takes the favorite filter; the team tab is left unchanged.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setFavorite(mFilterFavorite);
            mLeadListFragment.update();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == BARCODE_REQUEST_CODE) {
            // The scanner's "captured_text" extra is passed on as the value used to open the lead.
            NavigationManager.INSTANCE.openLead(getBaseActivity(), data.getExtras().getString("captured_text"));
        }
    }
}
