/*
 * Shows one notification in detail: onCreate loads it by the id and event slug held in the
 * arguments and hands it to the inherited interaction code as its entity. onCreateView then builds
 * the content card, a link cell chosen by the notification's mode, the comments card and like row
 * when interaction is enabled, and the sender and hyperlink cards, using builders inherited from
 * InteractionFragment. The options menu shows delete for the sender's owner or a super user and
 * opens a report dialog for the report item.
 */
package net.lanranor.appgrade.notification;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.model.Entity;
import net.lanranor.model.Notification;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

public class NotificationDetailFragment extends InteractionFragment {
	/**
	 * Starts as an empty Notification so the later calls have an object even when no lookup
	 * happens.
	 */
	private Notification mNotification = new Notification();
	protected static final String EVENT_SLUG = "eventSlug";
	/**
	 * Stays empty when the arguments carry no event slug.
	 */
	private String eventSlug = "";

	public static NotificationDetailFragment newInstance(long objectId) {
		// Uses the event currently selected in the application as the slug.
		String event_slug = AppgradeApplication.getCurrentEventSlug();
		return newInstance(objectId, event_slug);
	}

	public static NotificationDetailFragment newInstance(long objectId, String event_slug) {
		NotificationDetailFragment fragment = new NotificationDetailFragment();
		Bundle args = new Bundle();
		args.putLong("objectId", objectId);
		args.putString(EVENT_SLUG, event_slug);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the Bundle set by newInstance; getLong gives 0 when the key is absent.
		long objectId = getArguments().getLong("objectId");

		if (getArguments().containsKey(EVENT_SLUG)) {
			eventSlug  = getArguments().getString(EVENT_SLUG);
		}

		// With an object id of 0 no lookup happens, and the screen shows an empty notification.
		if (objectId != 0) {
			mNotification = Notification.retrieveData(objectId, eventSlug);
		}
		// Built after the lookup, so it uses the loaded notification's name.
		mScreenName = "Notification Detail - " + mNotification.getName();
		mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
		mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
		// The notification is passed both through setEntity and into mEntity, so inherited code
		// reading either sees the same object.
		setEntity(mNotification);
		mEntity = mNotification;
	}
    
	@Override
	protected String getPageName() {
		return mScreenName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title key is the notification type plus "_detail", e.g. type "alert" reads the
		// string "alert_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mNotification.getType() + "_detail"));
		setHasOptionsMenu(true);

		mInflater = inflater;
		View root = inflater.inflate(R.layout.fragment_entity_interaction_detail, null);

		mLinearLayoutInformation = root.findViewById(R.id.linearLayoutInformation);
		configNotificationContentCard();

		// The comments card and the like row share one condition; when it fails, the actions
		// layout is hidden instead.
		if(!mEventLoginDisable && mFlagEntryInteractionEnable) {
			configCommentsCard();

		}

		if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
			configBookmarkCount();
		} else {
			View buttonRowLayout = mLinearLayoutInformation.findViewById(R.id.actionsLayout);
			buttonRowLayout.setVisibility(View.GONE);
		}

		configPersonInfo();
		addHyperlinksCard(mNotification.getHyperlinks());
		return root;
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_news_detail, menu);

		// Delete is only made visible here; its icon is tinted on API 26 and up, where
		// setIconTintList is available.
		Boolean showButtonDelete = User.isUserOwner(mNotification.getFromPerson()) || User.hasSuperUserAccess();
		if(showButtonDelete) {
			menu.findItem(R.id.menu_news_delete).setVisible(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				menu.findItem(R.id.menu_news_delete).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Only report is handled here; every other item, delete included, goes to the
			// superclass.
			case R.id.menu_news_report:
				final ReportDialog reportDialog = new ReportDialog(getBaseActivity(), mNotification);
				reportDialog.show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void configNotificationContentCard()
	{
		LinearLayout cardContent = mLinearLayoutInformation.findViewById(R.id.card_content);
		configContentCard();
		configModeLink(cardContent);
	}

	/**
	 * Modes that name an entity type show either an entity cell or a titled list cell. "question"
	 * shows a cell titled from its link, "question:ongoing" reads its link as the id of an ongoing
	 * entity, and "url" adds a website view. An empty or unlisted mode adds nothing.
	 */
	private void configModeLink(LinearLayout cardContent){

		if(!TextUtils.isEmpty(mNotification.getMode())) {
			switch (mNotification.getMode()){
				case "ongoing":
				case "place":
				case "product":
				case "subevent":
				case "floorplan":
				case "webview":
				case "person":
				case "company": {
					// E.g. a link of "42" looks up entity 42 of the mode's type in the
					// notification's event, while a non-numeric link becomes a cell titled by
					// ResourceManager.getTitle that opens the mode and link through
					// NavigationManager.
					if (isId(mNotification.getLink())) {
						Entity data = (Entity) Entity.getDataByEntityNameAndEntityId(mNotification.getMode(), Long.valueOf(mNotification.getLink()), mNotification.getEventSlug());
						addEntityCell(cardContent, data);
					} else {
						String title = mNotification.getLink();
						title = ResourceManager.getTitle(title);
						String description = mNotification.getMode().equals("floorplan") ?
								ResourceManager.getString(R.string.description_floorplan) :
								ResourceManager.getString(R.string.description_list);

						View.OnClickListener listener = view -> NavigationManager.INSTANCE.open(getBaseActivity(), mNotification.getMode(), mNotification.getLink());
						addCell(cardContent, title, description, mNotification.getLink(), listener);
					}
					break;
				}
				case "question": {
					final String title = mNotification.getLink();
					final String description = ResourceManager.getString(R.string.cell_session_list);
					final String link = mNotification.getLink();

					View.OnClickListener onClick = v -> NavigationManager.INSTANCE.open(getBaseActivity(), mNotification.getMode(), link);
					addCell(cardContent, ResourceManager.getTitle(title), description, link, onClick);
					break;
				}
				case "question:ongoing": {
					Entity data = (Entity) Entity.getDataByEntityNameAndEntityId("ongoing", Long.valueOf(mNotification.getLink()), mNotification.getEventSlug());
					// The cell has an empty title, the ongoing entity's name as description and
					// its type as link.
					final String title = "";
					final String description = data.getName();
					final String link = data.getType();

					View.OnClickListener onClick = v -> NavigationManager.INSTANCE.open(getBaseActivity(), mNotification.getMode(), mNotification.getLink());
					addCell(cardContent, title, description, link, onClick);
					break;
				}
				case "url":
					if (!TextUtils.isEmpty(mNotification.getLink())) {
						addWebsiteView(cardContent);
					}
					break;
			}
		}
	}

	/**
	 * True for any text Long.valueOf accepts, such as "42" or "-7"; an empty string, "4.2" or null
	 * throw and give false.
	 */
	private boolean isId(String key) {
		try {
			Long entityId = Long.valueOf(key);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	protected Entity getEntity() {
		return mNotification;
	}

	private void addWebsiteView(ViewGroup containerView){
		if (!mNotification.getLink().startsWith("http://") && !mNotification.getLink().startsWith("https://"))
			mNotification.setLink("http://" + mNotification.getLink());

		addWebsiteView(containerView, mNotification.getLink(), mNotification);
	}
}
