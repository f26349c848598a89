/*
 * Shows the detail screen for one entry, loaded by id and event slug. The screen has a banner
 * image, a content card, an optional poll, a link cell chosen by the entry's mode, a platform
 * icon, and comments and bookmark controls when the flags allow them. onCreate loads the entry and
 * reads the flags. onCreateView then inflates the layout and runs the config steps, which all
 * search inside mLinearLayoutInformation, so that field is assigned before them. For polls, the
 * radio group's listener and the send button share mCurrentPollOptionIdChecked and
 * mLastPollOptionIdSent: sending is enabled only when the checked option differs from the last one
 * sent.
 */
package net.lanranor.appgrade.entry;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Meta;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Device;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class EntryDetailFragment extends InteractionFragment {

    /**
     * Loaded in onCreate and read by every later step, so it must be set before onCreateView runs.
     */
    private Entry mEntry;


    /**
     * Key under which newInstance stores the event slug and onCreate reads it back.
     */
    protected static final String EVENT_SLUG = "eventSlug";
    /**
     * Id of the radio option the user last checked, 0 until the listener fires; ids are the
     * numeric suffixes of the option names.
     */
    private int mCurrentPollOptionIdChecked = 0;
    /**
     * Id of the option last sent or already saved in the "poll_answer" bookmark, 0 when there is
     * none; the listener compares the checked id against it.
     */
    private int mLastPollOptionIdSent = 0;
    /**
     * The send view found inside the button that addButton returns; it starts disabled and is
     * toggled by the listener and the click handler.
     */
    private ColoredTextView mSendPollOptionButton;
    /**
     * Copied from the application in onCreate and applied to the title text for some entry types.
     */
    private int mListSectionColor;

    /**
     * Stays empty when the arguments lack the EVENT_SLUG key, and is passed to Entry.retrieveData.
     */
    private String eventSlug = "";


    /**
     * Uses the application's current event slug.
     */
    public static EntryDetailFragment newInstance(long objectId) {
        return newInstance(objectId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * The id and slug go into the fragment arguments, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static EntryDetailFragment newInstance(long id, String eventSlug) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("objectId", id);
        bundle.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An entryId of 0 skips loading. The screen name is picked by type, so a "person_post" entry
     * gets "Person Post - " plus its name and anything else gets "News Detail - ".
     */
    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);

        long entryId = getArguments().getLong("objectId");
        if (getArguments().containsKey(EVENT_SLUG)) eventSlug = getArguments().getString(EVENT_SLUG);
        if (entryId != 0) {
            mEntry = Entry.retrieveData(entryId, eventSlug);
        }
        if (isPersonPost()) {
            mScreenName = "Person Post - " + mEntry.getName();
        } else {
            mScreenName = "News Detail - " + mEntry.getName();
        }
        mListSectionColor = AppgradeApplication.listSectionColor;
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        // Polls turn interaction off, so onCreateView skips the comments card and hides the
        // actions row for them.
        if (mEntry.getType().equals("poll")) {
            mFlagEntryInteractionEnable = false;
        }
        setEntity(mEntry);

        mEntity = mEntry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {

        // The title key is the type plus "_detail", e.g. "news_detail" for a news entry.
        getBaseActivity().configureActionBar(ResourceManager.getString(mEntry.getType() + "_detail"));
        setHasOptionsMenu(true);
        mInflater = inflater;
        // The config calls below look up their views inside mLinearLayoutInformation, so it is
        // assigned first.
        View v = inflater.inflate(R.layout.fragment_entity_interaction_detail, null);
        mLinearLayoutInformation = (LinearLayout) v.findViewById(R.id.linearLayoutInformation);

        configImage();
        configEntryContentCard();
        configIcon();

        // The comments card and the bookmark count both need login enabled and the interaction
        // flag on; without them the actions row is hidden instead.
        if (!mEventLoginDisable && mFlagEntryInteractionEnable)
            configCommentsCard();

        if (!mEventLoginDisable && mFlagEntryInteractionEnable)
            configBookmarkCount();
        else
            mLinearLayoutInformation.findViewById(R.id.actionsLayout).setVisibility(View.GONE);

        configPersonInfo();

        configModifiers();

        addHyperlinksCard(mEntry.getHyperlinks());

        return v;
    }

    /**
     * Delete appears for the owner of the entry's fromPerson or for superusers, and report appears
     * for entries not belonging to the user, so both can show at once. On API 26+ the icons are
     * tinted with the inherited main text colour states.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_news_detail, menu);
        if (User.isUserOwner(mEntry.getFromPerson()) || User.hasSuperUserAccess()) {
            menu.findItem(R.id.menu_news_delete).setVisible(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ColorStateList iconTintList = new ColorStateList(mainTextColorStates, mainTextColors);
                menu.findItem(R.id.menu_news_delete).setIconTintList(iconTintList);
            }
        }
        if (!mEntry.belongsToMe()) {
            menu.findItem(R.id.menu_news_report).setVisible(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ColorStateList iconTintList = new ColorStateList(mainTextColorStates, mainTextColors);
                menu.findItem(R.id.menu_news_report).setIconTintList(iconTintList);
            }
        }
    }

    /**
     * Returns true for the two handled items and leaves all others to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_news_delete) {
            showDeletePostDialog();
            return true;
        } else if (i == R.id.menu_news_report) {
            ReportDialog reportDialog = new ReportDialog(getBaseActivity(), mEntry);
            reportDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The confirmation dialog runs the delete only on yes. The request sends a one-element list
     * with this entry's id, and the progress dialog is kept in mDialog after the confirmation
     * closes.
     */
    private void showDeletePostDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.timeline_delete_post));
        builder.setMessage(ResourceManager.getString(R.string.timeline_delete_confirm));

        builder.setPositiveButton(ResourceManager.getString(R.string.yes), (dialog, which) -> {
            mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.timeline_deleting_post), true);
            mDialog.show();

            List<Long> idList = new ArrayList<>();
            idList.add(mEntry.getId());
            RequestsManager.deleteEntry(idList);

            dialog.dismiss();
        });

        builder.setNegativeButton(ResourceManager.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Runs only when the image URL is non-empty; otherwise the banner keeps its layout state. If
     * loading is cancelled or fails while the fragment is visible, the click listener is cleared
     * so tapping the placeholder does not open the zoom screen.
     */
    private void configImage() {
        final ImageView imageViewTop = (ImageView) mLinearLayoutInformation
                .findViewById(R.id.imageViewTop);
        final String imageURL = mEntry.getImage();

        if (!TextUtils.isEmpty(imageURL)) {

            setBannerImageSizeProportion(imageViewTop);
            imageViewTop.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true).cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(imageURL, imageViewTop, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (isVisible() && view != null) {
                        view.setOnClickListener(null);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (isVisible() && view != null) {
                        view.setOnClickListener(null);
                    }
                }
            });

            // Tapping the loaded banner replaces the content with a zoomable view of the same URL.
            imageViewTop.setOnClickListener(view -> {
                ZoomImageViewFragment fragment = ZoomImageViewFragment.newInstance(imageURL);
                getBaseActivity().switchContent(fragment);
            });
        }
    }

    private void setBannerImageSizeProportion(ImageView imageViewTop) {
        // banner is as tall as the window is wide
        imageViewTop.getLayoutParams().height = Device.getWindowWidth();
        // Editing the LayoutParams height in place does not by itself trigger a new layout pass,
        // hence the request.
        imageViewTop.requestLayout();
    }

    /**
     * Order matters: the poll rows with their send button and then the mode link cell are appended
     * to card_content after configContentCard runs.
     */
    private void configEntryContentCard() {
        LinearLayout addView = mLinearLayoutInformation.findViewById(R.id.card_content);

        configContentCard();

        configPollContentCard(addView);

        configModeLink(addView);
    }

    /**
     * The mode picks the cell. Entity modes with a numeric link load that entity; a link of "42"
     * with mode "place" loads place 42 from the entry's event. A non-numeric link becomes a cell
     * titled from the link that opens the mode through NavigationManager, and floorplan uses its
     * own description. An empty mode, "none" or any unlisted mode adds nothing.
     */
    private void configModeLink(LinearLayout addView) {
        Entity entity;
        if (!TextUtils.isEmpty(mEntry.getMode())) {
            switch (mEntry.getMode()) {
                case "company":
                case "place":
                case "product":
                case "ongoing":
                case "person":
                case "webview":
                case "subevent":
                case "floorplan":
                    if (isId(mEntry.getLink())) {
                        entity = Entity.getDataByEntityNameAndEntityId(mEntry.getMode(), Long.valueOf(mEntry.getLink()), mEntry.getEventSlug());
                        addEntityCell(addView, entity);
                    } else {
                        String link = mEntry.getLink();
                        String description = ResourceManager.getString(mEntry.getMode().equals("floorplan") ? R.string.description_floorplan : R.string.description_list);
                        addCell(addView, ResourceManager.getTitle(link), description, link, v -> NavigationManager.INSTANCE.open(getBaseActivity(), mEntry.getMode(), link));
                    }
                    break;
                // Question links always open as a session list cell, whether or not they are
                // numeric.
                case "question":
                    String link = mEntry.getLink();
                    addCell(addView, ResourceManager.getTitle(link),
                            ResourceManager.getString(R.string.cell_session_list), link,
                            v -> NavigationManager.INSTANCE.open(getBaseActivity(), mEntry.getMode(), link));
                    break;
                // The link is parsed as the id of an ongoing entity whose name and type fill the
                // cell, while navigation uses the full "question:ongoing" mode and the raw link.
                case "question:ongoing":
                    entity = Entity.getDataByEntityNameAndEntityId("ongoing", Long.valueOf(mEntry.getLink()), mEntry.getEventSlug());
                    addCell(addView, "", entity.getName(), entity.getType(),
                            v -> NavigationManager.INSTANCE.open(getBaseActivity(), mEntry.getMode(), mEntry.getLink()));
                    break;
                // A website view is added only when the link is non-empty.
                case "url":
                    if (!TextUtils.isEmpty(mEntry.getLink())) {
                        addWebsiteView(addView);
                    }
                    break;
                case "none":
                    break;
            }
        }
    }

    /**
     * Only polls get rows. The "poll_answer" bookmark is null when no answer is saved. The button
     * starts disabled and the listener enables it. On tap, a logged-in user's checked id becomes
     * the last sent id, the button is disabled and the id is saved asynchronously as the bookmark
     * value; a logged-out user gets the login dialog instead.
     */
    private void configPollContentCard(LinearLayout addView) {
        if (mEntry.getType().equals("poll")) {
            Bookmark bookmark = mEntry.getBookmarks().get("poll_answer");
            createPollOptionRows(addView, bookmark);
            mSendPollOptionButton = (ColoredTextView) addButton(addView
                    , R.drawable.icon_send
                    , R.color.list_section_color
                    , ResourceManager.getString(R.string.entry_poll_button_send)
                    , v -> {
                        if (User.isLoggedIn()) {
                            // Updated before saving, so checking the same option again keeps the
                            // button disabled.
                            mLastPollOptionIdSent = mCurrentPollOptionIdChecked;

                            mSendPollOptionButton.setEnabled(false);

                            BookmarkManager.saveActionAsync(mEntry, "poll_answer", "", mCurrentPollOptionIdChecked, 1);

                            Toast.makeText(getActivity(), ResourceManager.getString(R.string.entry_poll_saved), Toast.LENGTH_LONG).show();
                        } else {
                            DialogUtils.showLoginDialog(getBaseActivity());
                        }
                    }).findViewById(net.lanranor.fcem.R.id.text_send_button);
            mSendPollOptionButton.setEnabled(false);
        }
    }


    /**
     * Each option's id comes from its name, e.g. "poll_option_3" gives 3. That id is the radio
     * button's view id and is stored in pollsIds in display order, so the listener can turn an id
     * into a child index.
     */
    private void createPollOptionRows(LinearLayout addView, Bookmark bookmark) {
        List<Meta> options = Entry.retrievePollOptionsByEntryId(mEntry.getId());

        RadioGroup radioButtonGroup = new RadioGroup(getContext());
        ArrayList<Integer> pollsIds = new ArrayList<>();

        for (Meta option : options) {
            int value = Integer.parseInt(option.getName().replace("poll_option_", ""));
            RadioButton b = new RadioButton(getContext());

            b.setId(value);
            b.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            b.setPadding((int) getContext().getResources().getDimension(R.dimen.margin_size_small)
                    , (int) getContext().getResources().getDimension(R.dimen.margin_size_small)
                    , (int) getContext().getResources().getDimension(R.dimen.margin_size_small)
                    , (int) getContext().getResources().getDimension(R.dimen.margin_size_small));
            b.setText(option.getInfo());
            b.setTypeface(Typeface.DEFAULT);
            // The button tint applies only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                b.setButtonTintList(ColorStateList.valueOf(ResourceManager.getColor(R.color.list_section_color)));
            }

            // The saved answer is pre-checked, made bold and recorded as last sent, but only for
            // logged-in users. The listener is attached after the loop, so this pre-check does not
            // run it.
            if (User.isLoggedIn() && bookmark != null && bookmark.getValue() == value) {
                b.setChecked(true);
                b.setTypeface(Typeface.DEFAULT_BOLD);
                mLastPollOptionIdSent = value;
            }

            pollsIds.add(value);
            radioButtonGroup.addView(b);
        }
        radioButtonGroup.setPadding((int) getContext().getResources().getDimension(R.dimen.margin_size_large)
                , (int) getContext().getResources().getDimension(R.dimen.margin_size_medium)
                , (int) getContext().getResources().getDimension(R.dimen.margin_size_medium)
                , 0);

        // The listener receives the id list and group to map ids to children.
        radioButtonGroup.setOnCheckedChangeListener(new RadioButtonOnClickListener(pollsIds, radioButtonGroup));

        addView.addView(radioButtonGroup);
    }


    /**
     * Only facebook, twitter and instagram entries show an icon. Its drawable is named "icon_"
     * plus the type, e.g. "icon_twitter", and it is tinted with the past_event_confirmed colour
     * using SRC_ATOP. Other types leave the icon as the layout has it.
     */
    private void configIcon() {
        ImageView imageViewIcon = (ImageView) mLinearLayoutInformation.findViewById(R.id.icon);
        Drawable drawable;
        switch (mEntry.getType()) {
            case "facebook":
            case "twitter":
            case "instagram":
                drawable = getResources().getDrawable(ResourceManager.getDrawableIdByName("icon_" + mEntry.getType()));
                imageViewIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.past_event_confirmed), PorterDuff.Mode.SRC_ATOP));
                imageViewIcon.setImageDrawable(drawable);
                imageViewIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * True when the link parses as a long, so "42" is true while "abc", an empty string or null
     * end in the catch and give false.
     */
    private boolean isId(String link) {
        try {
            Long.valueOf(link);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean isPersonPost() {
        return mEntry.getType().equals("person_post");
    }

    /**
     * For these four types the title text takes the section colour and may wrap onto several
     * lines.
     */
    private void configModifiers() {

        switch (mEntry.getType()) {
            case "featured":
            case "news":
            case "rss":
            case "poll":
                ((TextView) mLinearLayoutInformation.findViewById(R.id.text1)).setTextColor(mListSectionColor);
                ((TextView) mLinearLayoutInformation.findViewById(R.id.text1)).setSingleLine(false);
                break;
        }
    }

    private void addWebsiteView(ViewGroup addView) {
        if (!mEntry.getLink().startsWith("http://") && !mEntry.getLink().startsWith("https://")) {
            mEntry.setLink("http://" + mEntry.getLink());
        }
        addWebsiteView(addView, mEntry.getLink(), mEntry);
    }

    /**
     * Returns the name chosen in onCreate.
     */
    @Override
    protected String getPageName() {
        return mScreenName;
    }

    /**
     * Hands the loaded entry to the superclass.
     */
    @Override
    protected Entity getEntity() {
        return mEntry;
    }

    /**
     * Tracks the child index of the current and previous checks, so the bold typeface moves to
     * whichever option is checked.
     */
    private class RadioButtonOnClickListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Ids in child order, so indexOf(id) is the child index of that radio button.
         */
        ArrayList<Integer> mPollsIds;
        RadioGroup mRadioButtonGroup;
        /**
         * Both indices are -1 until the first check arrives.
         */
        int radioCurrentCheckedIndex = -1;
        int radioLastCheckedIndex = -1;

        public RadioButtonOnClickListener(ArrayList<Integer> pollsIds, RadioGroup radio) {
            this.mPollsIds = pollsIds;
            this.mRadioButtonGroup = radio;
        }

        /**
         * Example with ids 3, 5 and 7 and a saved answer of 5: checking 7 gives index 2, and since
         * there is no last index and 5 was sent, child 1 loses bold, child 2 gains it and the
         * button enables because 7 differs from 5. Checking 5 next gives index 1 against a last
         * index of 2, so bold moves back and the button disables.
         */
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            radioCurrentCheckedIndex = mPollsIds.indexOf(id);
            // Shared with the send button's click handler, which sends this id.
            mCurrentPollOptionIdChecked = id;

            if (id != mLastPollOptionIdSent) {
                mSendPollOptionButton.setEnabled(true);
            } else {
                mSendPollOptionButton.setEnabled(false);
            } //same ID, disable button

            //last index shows different option checked
            if (radioLastCheckedIndex >= 0 && radioCurrentCheckedIndex != radioLastCheckedIndex) {
                ((RadioButton) mRadioButtonGroup.getChildAt(radioLastCheckedIndex)).setTypeface(Typeface.DEFAULT);
                ((RadioButton) mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            }
            //if last index was not set and there is already a previously sent option
            else if (radioLastCheckedIndex < 0 && mLastPollOptionIdSent > 0) {
                ((RadioButton) mRadioButtonGroup.getChildAt(mPollsIds.indexOf(mLastPollOptionIdSent))).setTypeface(Typeface.DEFAULT);
                ((RadioButton) mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            }
            //no previous checked index
            else if (radioLastCheckedIndex < 0 && mLastPollOptionIdSent == 0) {
                ((RadioButton) mRadioButtonGroup.getChildAt(radioCurrentCheckedIndex)).setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Remembered so the next change knows which child to un-bold.
            radioLastCheckedIndex = radioCurrentCheckedIndex;
        }
    }
}
