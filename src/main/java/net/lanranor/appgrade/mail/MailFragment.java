/*
 * Shows the user's mail as one "all" tab in a tab pager, with a "new message" action button for
 * logged-in users when messaging is not disabled. onAttach builds the list fragment and its tab;
 * onActivityCreated sets up the button once the view exists. Tapping the button opens a message
 * entity picker, and a result carrying PARTICIPANTS_ID switches to a new-message screen for those
 * recipients. While resumed, a local "update_mail_broadcast" shows a toast and refreshes the list.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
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

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.NamedEvent;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.User;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class MailFragment extends TabFragment {

	private MailListFragment mailFragment;
    /**
     * Gets broadcasts only between onResume and onPause, and relies on mailFragment having been
     * created in onAttach before any broadcast can arrive.
     */
    private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.mail_up_to_date), Toast.LENGTH_LONG).show();
            mailFragment.update();
        }
    };

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onAttach because configActionButton needs getView() to return
        // the inflated layout.
        configActionButton();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These two fields feed getPageView, so the page view is reported with entity and type
        // both set to "mail".
        mEntityType = "mail";
        mEntityName = "mail";
        mailFragment = MailListFragment.newInstance();
        // The tracking flag is handed over before the fragment is wrapped in a tab.
        mailFragment.setShouldTrack(mShouldTrack);

        ArrayList<Tab> tabs = new ArrayList<>();
        // The tab's screen name is this fragment's screen name with " List" appended.
        tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mailFragment, mScreenName+" List"));
        setTabs(tabs);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_message_tab_pager, container, false);
    }

    @Override
    protected void configActionButton() {

        // If the user is not logged in for the unified-login slug, or the
        // participant_message_disable flag is set, the button is left as the layout declares it.
        if (!User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin())
                || ResourceManager.getFlag("participant_message_disable")) {
            return;
        }

        View view = getView();

        if (view != null) {

            TextView actionButton = (BorderlessButton) view.findViewById(R.id.action_button);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(ResourceManager.getString(R.string.mail_new_message));
            actionButton.setOnClickListener(v -> {
                ((MainActivity) getBaseActivity()).closeDrawers();

                Intent i = new Intent(getActivity(), EntityListActivity.class);
                i.putExtra("ENTITY_TYPE", "message");
                // The event slug travels to the picker only when unified login is enabled for the
                // app's event.
                if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()))
                    i.putExtra("EVENT_SLUG", AppgradeApplication.getAppEventSlug());
                AnalyticsHelperKt.recordAnalyticsEvent(new NamedEvent("newMessage"));
                // The picked recipients come back through onActivityResult.
                startActivityForResult(i, 102);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on RESULT_OK with a PARTICIPANTS_ID extra; the name is read from the same
        // extras and may be absent.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("PARTICIPANTS_ID")) {
            long[] participantId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            String participantName = data.getExtras().getString("PARTICIPANTS_NAME");

            getBaseActivity().switchContent(
                    NewMessageFragment.newInstance(participantId, participantName));

        }
    }

	@Override
	protected PageView getPageView() {
		return new PageView()
		.setEntity(mEntityName)
		.setType(mEntityType);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here and removal in onPause come in pairs, so the receiver is never
		// registered twice; updates sent while paused are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mUpdateMailReceiver, new IntentFilter("update_mail_broadcast"));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mUpdateMailReceiver);
		super.onPause();
	}

}
