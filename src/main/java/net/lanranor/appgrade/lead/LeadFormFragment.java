/*
 * Edits or creates one lead in three steps tied to the fragment lifecycle. onCreate picks the mode
 * from the arguments, loads or builds mLead and reads the required fields for its type.
 * onCreateView needs that list when addField marks hints and registers each EditText in mFields by
 * name. saveLead checks those names, copies every field back into mLead and stores it locally. It
 * then saves the rating bookmark, sends the lead, writes the backup and replaces the form with the
 * lead's detail.
 */
package net.lanranor.appgrade.lead;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Creates a lead (from a scanned credential, or empty for manual entry) or edits one, with its
 * rating and comment. A saved lead is stored locally, sent to the server and added to the local
 * JSON backup.
 */
public class LeadFormFragment extends ContentFragment {

    /**
     * leadId and capturedText are alternatives; each factory sets only one of them.
     */
    private static final String LEAD_ID = "leadId";
    private static final String CAPTURED_TEXT = "capturedText";
    /**
     * Type given to every new lead; the required-fields config key is built from the lead's type,
     * here "lead_retrieved_required_fields".
     */
    private static final String LEAD_TYPE = "lead_retrieved";

    private Lead mLead;
    /**
     * Rating bookmark of an edited lead; null for a new one, leaving the bar and comment at their
     * defaults.
     */
    private Bookmark mRating;
    private List<String> mRequiredFields;
    /**
     * Keyed by the names passed to addField; getField on a name not added there fails on the null
     * lookup.
     */
    private final Map<String, EditText> mFields = new LinkedHashMap<>();
    private RatingBar mRatingBar;
    private EditText mCommentText;

    /**
     * Edits the lead with the given local id.
     */
    public static LeadFormFragment newInstance(long leadId) {
        LeadFormFragment fragment = new LeadFormFragment();
        Bundle args = new Bundle();
        args.putLong(LEAD_ID, leadId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new lead; an empty captured text means manual entry.
     */
    public static LeadFormFragment newInstance(String capturedText) {
        LeadFormFragment fragment = new LeadFormFragment();
        Bundle args = new Bundle();
        args.putString(CAPTURED_TEXT, capturedText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong gives 0 when the key is absent, so a fragment from the captured-text factory
        // goes to creation.
        long leadId = getArguments().getLong(LEAD_ID);
        if (leadId != 0) {
            mLead = Lead.retrieveData(leadId, AppgradeApplication.getCurrentEventSlug());
            // Null when the stored lead has no rating bookmark.
            mRating = (Bookmark) mLead.getBookmarks().get("rating");
        } else {
            // The default also covers a null captured text, so createLead never receives null.
            mLead = createLead(getArguments().getString(CAPTURED_TEXT, ""));
        }

        mRequiredFields = ResourceManager.getConfigList(mLead.getType() + "_required_fields");
        // The name is required for every lead type, whatever the config lists.
        if (!mRequiredFields.contains("name")) {
            mRequiredFields.add("name");
        }
    }

    /**
     * A new lead of the current team, prefilled from the participant holding the scanned
     * credential when there is one.
     */
    private Lead createLead(String capturedText) {
        Lead lead = new Lead();
        lead.setType(LEAD_TYPE);
        lead.setEventSlug(AppgradeApplication.getCurrentEventSlug());
        lead.setCredentialId(capturedText);
        // The captured text is kept both as credential id and as scanned info.
        lead.setScannedInfo(capturedText);

        if (!TextUtils.isEmpty(capturedText)) {
            Person person = Person.retrieveByCredentialId(capturedText);
            // A person id of 0 is treated as not found, leaving the lead without prefilled contact
            // data.
            if (person.getId() != 0) {
                lead.setPersonId(person.getId());
                lead.setName(person.getName());
                lead.setCompanyName(person.getCompanyName());
                lead.setJobTitle(person.getJobTitle());
                lead.setEmail(person.getMail());
                lead.setPhone(person.getPhone());
                lead.setPhoto(person.getPhoto());
            }
        }
        return lead;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_form, container, false);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_form_title));
        getBaseActivity().setBannerBehavior(View.GONE);

        ((TextView) view.findViewById(R.id.lead_form_section_qualification)).setText(ResourceManager.getString(R.string.section_qualification));
        ((TextView) view.findViewById(R.id.lead_form_section_contact)).setText(ResourceManager.getString(R.string.section_contact));

        // These names must match both the config's required-field names and the getField calls in
        // saveLead.
        addField(view, R.id.lead_form_name, "name", R.string.lead_form_name, mLead.getName());
        addField(view, R.id.lead_form_company, "company", R.string.lead_form_company, mLead.getCompanyName());
        addField(view, R.id.lead_form_job, "job", R.string.lead_form_job, mLead.getJobTitle());
        addField(view, R.id.lead_form_email, "email", R.string.lead_email, mLead.getEmail());
        addField(view, R.id.lead_form_phone, "phone", R.string.lead_form_phone, mLead.getPhone());
        addField(view, R.id.lead_form_city, "city", R.string.detail_title_city, mLead.getCity());
        addField(view, R.id.lead_form_state, "state", R.string.detail_title_state, mLead.getState());
        addField(view, R.id.lead_form_country, "country", R.string.detail_title_country, mLead.getCountry());
        addField(view, R.id.lead_form_credential_type, "credential_type", R.string.lead_form_credential_type, mLead.getCredentialType());
        addField(view, R.id.lead_form_info, "info", R.string.lead_form_info, mLead.getInfo());

        mRatingBar = view.findViewById(R.id.lead_form_rating);
        mCommentText = view.findViewById(R.id.lead_form_comment);
        mCommentText.setHint(ResourceManager.getString(R.string.lead_form_comment));
        // Only an edited lead with a rating restores the bar and comment.
        if (mRating != null) {
            mRatingBar.setRating(mRating.getValue());
            mCommentText.setText(mRating.getInfo());
        }

        TextView saveButton = view.findViewById(R.id.lead_form_save_button);
        saveButton.setText(ResourceManager.getString(R.string.lead_form_save));
        saveButton.setOnClickListener(v -> saveLead());

        return view;
    }

    /**
     * Required fields get " *" after their hint.
     */
    private void addField(View view, int id, String name, int hint, String value) {
        EditText editText = view.findViewById(id);
        String hintText = ResourceManager.getString(hint);
        if (mRequiredFields.contains(name)) {
            // A hint Name becomes "Name *".
            hintText += " *";
        }
        editText.setHint(hintText);
        editText.setText(value);
        mFields.put(name, editText);
    }

    private String getField(String name) {
        // Trimmed, so text of only spaces counts as empty and is saved without surrounding spaces.
        return mFields.get(name).getText().toString().trim();
    }

    private boolean isRequiredDataFilled() {
        for (String field : mRequiredFields) {
            // A required name with no form field is ignored instead of failing the check.
            if (mFields.containsKey(field) && TextUtils.isEmpty(getField(field))) {
                return false;
            }
        }
        return true;
    }

    private void saveLead() {
        // The form stays open with a toast when a required field is empty.
        if (!isRequiredDataFilled()) {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.lead_form_required_empty), Toast.LENGTH_LONG).show();
            return;
        }
        KeyboardResources.hideKeyboard(getActivity());

        mLead.setName(getField("name"));
        mLead.setCompanyName(getField("company"));
        mLead.setJobTitle(getField("job"));
        mLead.setEmail(getField("email"));
        mLead.setPhone(getField("phone"));
        mLead.setCity(getField("city"));
        mLead.setState(getField("state"));
        mLead.setCountry(getField("country"));
        mLead.setCredentialType(getField("credential_type"));
        mLead.setInfo(getField("info"));
        // Every save marks the lead unsynced, which shows the sync icon in the lead list.
        mLead.setSynced(false);

        // Id 0 means the lead was never stored, so creator, team, date and active flag are set
        // only then.
        boolean isNew = mLead.getId() == 0;
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        if (isNew) {
            mLead.setFromPerson(User.getParticipantId());
            mLead.setTeam(User.getTeamId());
            // Seconds, not milliseconds: 5,999 ms gives 5.
            mLead.setPubDate(Calendar.getInstance().getTimeInMillis() / 1000);
            mLead.setActive(1);
            database.createLead(mLead);
        } else {
            database.updateLead(mLead);
        }

        // The bar's float rating is truncated to a whole value: 3.5 stars are saved as 3.
        BookmarkManager.saveActionAsync(mLead, "rating", mCommentText.getText().toString(),
                (long) mRatingBar.getRating(), 1);
        RequestsManager.createOrUpdateLead(mLead);
        new LeadBackup().save(mLead);

        Toast.makeText(getActivity(), ResourceManager.getString(R.string.lead_form_saved), Toast.LENGTH_LONG).show();

        // An edited lead's detail below holds the old values, so it is replaced too.
        FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
        if (!isNew) {
            fragmentManager.popBackStack();
        }
        getBaseActivity().switchContent(LeadDetailFragment.newInstance(mLead.getId(), isNew));
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the form is left, not only after saving.
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }
}
