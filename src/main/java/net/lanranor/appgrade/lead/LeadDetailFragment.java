/*
 * Shows one lead as a detail screen built from cards. onCreate loads the lead from the id and
 * event slug stored by newInstance, and onCreateView adds the header and the qualification,
 * company, contact and about cards in that order. Back presses come through MainActivity's
 * listener while the fragment is resumed. doBack can reopen the barcode reader after a fast-scan
 * capture. Edit, delete and profile actions depend on whether the logged-in participant created
 * the lead and whether the lead is linked to a person.
 */
package net.lanranor.appgrade.lead;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class LeadDetailFragment extends DetailFragment implements MainActivity.OnBackPressedListener {
    /**
     * This argument key records whether the lead was just captured by scanning; doBack reads it to
     * decide whether to restart the reader.
     */
    private static final String CAPTURED = "captured";
    private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
    private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
    private Lead mLead;
    private Bookmark mRating;
    private SimpleDateFormat mDateFormatter;
    HashMap<Integer, Integer> mHashColors = new HashMap<>();
    HashMap<Integer, String> mHashRating = new HashMap<>();

    /**
     * This overload falls back to the current event slug when the caller gives no event.
     */
    public static LeadDetailFragment newInstance(long objectId, boolean captured) {
        return newInstance(objectId, captured, AppgradeApplication.getCurrentEventSlug());
    }

    public static LeadDetailFragment newInstance(long objectId, boolean captured, String event) {
        LeadDetailFragment fragment = new LeadDetailFragment();

        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putBoolean(CAPTURED, captured);
        args.putString("eventSlug", event);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long objectId = getArguments().getLong("objectId");
        mLead = Lead.retrieveData(objectId, getArguments().getString("eventSlug"));
        // This is null when the lead has no "rating" bookmark, and addQualificationCard checks for
        // that before building rating cells.
        mRating = (Bookmark) mLead.getBookmarks().get("rating");
        mDateFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete),
                Locale.getDefault());

        // "lead" has 'l' as its first character, which is uppercased and joined to "ead" to give
        // "Lead". The screen name then reads "Lead Detail - " followed by the lead's name.
        char c = "lead".charAt(0);
        mModuleType = Character.toUpperCase(c) + "ead";
        mScreenName = mModuleType + " Detail - " + mLead.getName();
        mHashColors = Bookmark.hashRatingColors();
        mHashRating = Bookmark.hashRatingQualification();
        // The shared detail code in DetailFragment works on mEntity, so it is pointed at the
        // loaded lead.
        mEntity = mLead;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entity_detail, null);
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation);
        // The action bar title comes from a resource key formed from the lead type plus "_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mLead.getType() + "_detail"));
        // This is needed so that onCreateOptionsMenu is called and the delete item can be shown.
        setHasOptionsMenu(true);

        // The cards appear on screen in the order these calls run.
        configHeader(view);
        addQualificationCard();
        addCompanyCard();
        addContactCard();
        addAboutCard(mLead.getInfo());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // The listener is registered only while the fragment is resumed, and onPause clears it
        // before calling super, so back presses stop reaching doBack once it pauses.
        activity.setOnBackPressedListener(this);
    }

    @Override
    public void onPause() {
        MainActivity activity = (MainActivity) getActivity();
        activity.setOnBackPressedListener(null);
        super.onPause();
    }

    @Override
    public void doBack() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = getBaseActivity().getSupportFragmentManager();
        // The flag is read before popping, while this fragment's arguments are still in use.
        boolean captured = getArguments().getBoolean(CAPTURED, false);
        // The pop is immediate so that getFragments afterwards reflects the screen underneath.
        fm.popBackStackImmediate();

        if (ResourceManager.getFlag("lead_fast_scan_enable") && captured) {
            List<Fragment> fList = fm.getFragments();

            // Only the first EntryFragment or LeadFragment found starts the reader, and the break
            // stops a second launch. Starting it from that fragment sends the result and
            // BARCODE_REQUEST_CODE to its onActivityResult.
            for (Fragment f : fList) {
                if (f instanceof EntryFragment || f instanceof LeadFragment) {
                    Intent readerIntent = new Intent(activity, BarcodeReaderActivity.class);
                    f.startActivityForResult(readerIntent, LeadFragment.BARCODE_REQUEST_CODE);
                    break;
                }
            }
        }
    }

    private void configHeader(View view) {
        TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

        // When the lead has a credential id but no name and no linked person, the title becomes
        // the participant label plus that credential id.
        if (!TextUtils.isEmpty(mLead.getCredentialId()) && TextUtils.isEmpty(mLead.getName()) && mLead.getPersonId() == 0) {
            textViewTitle.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + mLead.getCredentialId());
        } else {
            textViewTitle.setText(mLead.getName());
        }

        textViewTitle.setTextColor(AppgradeApplication.mainTextColor);
        this.showThumbnailImage(view);
    }

    private void showThumbnailImage(View view) {
        ImageView imageViewImage = (ImageView) view.findViewById(R.id.imageCirclePhoto);
        imageViewImage.setVisibility(View.VISIBLE);
        // Failed loads and empty URIs show the empty-person placeholder, and the loading
        // placeholder shows while the image is fetched. Results are cached in memory and on disk.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(mEmptyPhotoPlaceholder);
        builder.showImageForEmptyUri(mEmptyPhotoPlaceholder);
        builder.showImageOnLoading(mLoadingPhotoPlaceholder);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(mLead.getPhoto(), imageViewImage, options);

        // Tapping zooms only when the lead has a photo URL; otherwise the tap does nothing.
        imageViewImage.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mLead.getPhoto())) {
                getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mLead.getPhoto()));
            }
        });
    }

    private void addQualificationCard() {
        LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_qualification));
        int icon = ResourceManager.getDetailIcon("participant");

        // A nonzero rating is drawn as stars. A zero rating hides the bar and shows the "not
        // qualified" text instead. In both cases the rating's info text follows.
        if (mRating != null) {
            if (mRating.getValue() != 0) {
                this.addRatingCellQualification(cardView);
            } else {
                View cell = mInflater.inflate(R.layout.card_cell_detail_rating, null);
                RatingBar ratingBar = (RatingBar) cell.findViewById(R.id.rating_bar);
                ratingBar.setVisibility(View.GONE);

                TextView ratingLabel = (TextView) cell.findViewById(R.id.rating_text_qualification);
                ratingLabel.setTextColor(ResourceManager.getColor(R.color.rating5));
                ratingLabel.setText(ResourceManager.getString(R.string.lead_not_qualified));

                // Only the participant who created the lead can tap the cell to open the edit
                // form.
                if (User.getParticipantId() == mLead.getFromPerson()) {
                    cell.setOnClickListener(new EditLeadOnClickListener());
                }

                cardView.addView(cell);
            }

            this.addSimpleTextView(cardView, mRating.getInfo());
        }

        // The collection date appears whether or not a rating exists.
        this.addRetrievalInfoCell(cardView);
        Person owner = mLead.getOwner();
        // The owner cell appears only when the owner has a name, and tapping it opens that
        // person's profile by id.
        if (!TextUtils.isEmpty(owner.getName())) {
            this.addCell(cardView, ResourceManager.getString(R.string.lead_owner), owner.getName(),
                    owner.getPhoto(), icon, "person", "", 0, v -> {
                NavigationManager.INSTANCE.open(getBaseActivity(), "person", owner.getId());
            });
        }

        if(!TextUtils.isEmpty(mLead.getCredentialType())) {
            this.addText(cardView, ResourceManager.getString(R.string.lead_form_credential_type), mLead.getCredentialType());
        }
        // The edit button follows the same creator-only rule as the clickable rating cells.
        if (User.getParticipantId() == mLead.getFromPerson()) {
            this.addButton(cardView, R.drawable.icon_note, R.color.list_section_color,
                    ResourceManager.getString(R.string.lead_edit_button), new EditLeadOnClickListener());
        }
        // A lead with a credential id but no linked person gets the update-profile button.
        if (!TextUtils.isEmpty(mLead.getCredentialId()) && mLead.getPersonId() == 0) {
            this.addButton(cardView, R.drawable.icon_sync, R.color.list_section_color,
                    ResourceManager.getString(R.string.lead_update_profile_button), new UpdateProfileLeadOnClickListener());
        }
    }

    private View addRatingCellQualification(ViewGroup cardView) {
        View cell = mInflater.inflate(R.layout.card_cell_detail_rating, null);

        if (User.getParticipantId() == mLead.getFromPerson()) {
            cell.setOnClickListener(new EditLeadOnClickListener());
        }

        // The float value is truncated, so 3.7 becomes 3. The truncated value must be a key in
        // both maps, or unboxing the color fails.
        int ratingValue = (int) mRating.getValue();
        int ratingColor = mHashColors.get(ratingValue);
        String qualification = mHashRating.get(ratingValue);

        RatingBar ratingBar = (RatingBar) cell.findViewById(R.id.rating_bar);
        // The rating is set to 5 before setNumStars sets the star count to the rating value. The
        // stars are tinted with the rating color through the progress drawable.
        ratingBar.setRating(5);
        ratingBar.getProgressDrawable().setColorFilter(ratingColor, PorterDuff.Mode.SRC_ATOP);
        ratingBar.setNumStars(ratingValue);

        TextView ratingLabel = (TextView) cell.findViewById(R.id.rating_text_qualification);
        ratingLabel.setTextColor(ResourceManager.getColor(R.color.rating5));
        ratingLabel.setText(qualification);
        cardView.addView(cell);

        return cell;
    }

    /**
     * Add the information about when the lead was collected to the fragment.
     * @param cardView linear layout to add the retrieve info
     */
    private void addRetrievalInfoCell(ViewGroup cardView) {
        String label = ResourceManager.getString(R.string.lead_pub_date);
        // The pub date is in seconds, and multiplying by 1000L turns it into milliseconds as a
        // long. For example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which is beyond int
        // range.
        String value = mDateFormatter.format(new Date(mLead.getPubDate() * 1000L));

        // Synced leads show plain text. Unsynced ones show a cloud-off icon whose tap offers to
        // run a sync.
        if (mLead.isSynced()) {
            this.addText(cardView, label, value);
        } else {
            this.addCell(cardView, label, value, R.drawable.icon_cloud_off, v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceManager.getString(R.string.lead_not_synced_title));
                builder.setMessage(ResourceManager.getString(R.string.lead_not_synced_msg));
                builder.setPositiveButton(ResourceManager.getString(R.string.lead_not_synced_ok), (dialog, which) -> {
                    dialog.dismiss();
                    // The sync runs for the current event slug, not the eventSlug argument this
                    // fragment was opened with.
                    LeadManager.init(AppgradeApplication.getCurrentEventSlug()).syncLeads();
                });
                builder.setNegativeButton(ResourceManager.getString(R.string.lead_not_synced_cancel), (dialog, which) -> dialog.dismiss());
                builder.show();
            });
        }
    }

    private void addCompanyCard() {
        // The company name takes priority and is shown with the job title beside it. A lead with
        // only a job title gets a company card holding just that job, and a lead with neither gets
        // no company card.
        if (!TextUtils.isEmpty(mLead.getCompanyName())) {
            this.setCompanyEntity();
        } else if (!TextUtils.isEmpty(mLead.getJobTitle())) {
            LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_company));
            addText(cardView, ResourceManager.getString(R.string.section_job), mLead.getJobTitle());
        }
    }

    private void setCompanyEntity() {
        LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_company));
        String sup = "";

        // The null check keeps addText from receiving a null; an absent job title shows as an
        // empty string.
        if (mLead.getJobTitle() != null) {
            sup = mLead.getJobTitle();
        }

        this.addText(cardView, mLead.getCompanyName(), sup);
    }

    private void addContactCard() {
        // Person data is looked up even when personId is 0, but the profile button below needs a
        // nonzero id first.
        Entity entity = Person.retrieveSimpleData(mLead.getPersonId(), getArguments().getString("eventSlug"));
        LinearLayout cardView = null;
        // The card is created only when at least one contact field has text. It is otherwise
        // created later only if the profile button needs it.
        if (checkContactCard()) {
            cardView = addCard(ResourceManager.getString(R.string.section_contact));
            this.addPhoneView(cardView, mLead.getPhone());
            this.addMailView(cardView, mLead.getEmail());
            this.addSimpleTextView(cardView, ResourceManager.getString(R.string.detail_title_city), mLead.getCity());
            this.addSimpleTextView(cardView, ResourceManager.getString(R.string.detail_title_state), mLead.getState());
            this.addSimpleTextView(cardView, ResourceManager.getString(R.string.detail_title_country), mLead.getCountry());
        }

        // The profile button appears only for a linked person whose stored type is "participant".
        // It reuses the contact card or creates one.
        if (mLead.getPersonId() != 0 && !TextUtils.isEmpty(entity.getType()) && entity.getType().equals("participant")) {
            if (cardView == null) {
                cardView = addCard(ResourceManager.getString(R.string.section_contact));
            }
            this.addButton(cardView, R.drawable.icon_participant, R.color.list_section_color,
                    ResourceManager.getString(R.string.lead_participant_profile), v ->
                    NavigationManager.INSTANCE.open(getBaseActivity(), "person", mLead.getPersonId()));
        }
    }

    private boolean checkContactCard() {
        // This is true as soon as any one of phone, email, city, state or country is non-empty.
        return (!TextUtils.isEmpty(mLead.getPhone()) || !TextUtils.isEmpty(mLead.getEmail()) ||
                !TextUtils.isEmpty(mLead.getCity()) || !TextUtils.isEmpty(mLead.getState()) ||
                !TextUtils.isEmpty(mLead.getCountry()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_detail, menu);
        // Save and share are always hidden on this screen, but they are still tinted below.
        menu.findItem(R.id.menu_save).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        // Delete is visible only to the participant who created the lead.
        if (User.getParticipantId() == mLead.getFromPerson()) {
            menu.findItem(R.id.menu_delete).setVisible(true);

            // Icon tint lists on menu items are applied only on API 26 and later; older versions
            // keep the default icon colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menu.findItem(R.id.menu_delete).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menu.findItem(R.id.menu_save).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            menu.findItem(R.id.menu_share).setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A delete tap is handled here and returns true. Any other item goes to the base class.
        if (item.getItemId() == R.id.menu_delete) {
            this.showDeleteDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_delete_title));
        builder.setMessage(ResourceManager.getString(R.string.lead_delete_message));

        // After confirmation the lead is deleted and this screen is popped. That pop is queued,
        // unlike the immediate pop in doBack. The keyboard is hidden on both buttons.
        builder.setPositiveButton(ResourceManager.getString(R.string.yes), (dialog, which) -> {
            LeadManager.delete(mLead);
            this.getBaseActivity().getSupportFragmentManager().popBackStack();
            dialog.dismiss();
            KeyboardResources.hideKeyboard(getBaseActivity());
        });

        builder.setNegativeButton(ResourceManager.getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
            KeyboardResources.hideKeyboard(getBaseActivity());
        });

        builder.show();
    }

    /**
     * Every entry point that allows editing uses this listener, and it opens the lead form for the
     * current lead's id.
     */
    public class EditLeadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LeadFormFragment leadFormFragment = LeadFormFragment.newInstance(mLead.getId());
            getBaseActivity().switchContent(leadFormFragment);
        }
    }

    @Override
    protected String getPageName() {
        // This returns the name built in onCreate, so it is only valid after onCreate has run.
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mLead;
    }

    /**
     * The dialog is cancelable, and its only button just closes it.
     */
    private void showWaitingUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.lead_update_failed_title));
        builder.setMessage(ResourceManager.getString(R.string.lead_update_failed_description));
        builder.setCancelable(true);
        builder.setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    public class UpdateProfileLeadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is indeterminate and has an empty title.
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                    ResourceManager.getString(R.string.lead_update_profile_loading), true);
            // After 3000 ms on the click thread's looper, the progress dialog is closed and the
            // update-failed dialog is shown.
            new Handler().postDelayed(() -> {
                progressDialog.dismiss();
                showWaitingUpdateDialog();
            }, 3000);

        }
    }
}
