/*
 * Builds the signed-in user's profile screen as a vertical stack of cards, using the detail layout
 * and the card helpers inherited from DetailFragment. The person is loaded once in onCreate and
 * also stored as the base class's entity. onCreateView then sets up the action bar and appends the
 * person, contact, about and actions cards in that order, which is the order they appear on
 * screen. The action buttons either switch the activity's content to another mode or, for logout,
 * ask for confirmation first.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.R;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * The logged-in user's profile: photo, name, job and company (tap: the public profile), contact,
 * about, and the actions edit profile, credential and logout.
 */
public class ProfileFragment extends DetailFragment {

    /**
     * Read in onCreate and used by every card method, so onCreateView relies on onCreate having
     * already run.
     */
    private Person mPerson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPerson = Person.retrieveMyData();
        // The base class works on mEntity, so it must refer to the same person that the cards
        // show.
        mEntity = mPerson;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the base class's card and cell helpers.
        mInflater = inflater;
        getBaseActivity().configureActionBar(ResourceManager.getTitle(ListFragmentManager.MODE_LOGIN));
        getBaseActivity().setBannerBehavior(View.GONE);

        View view = inflater.inflate(R.layout.fragment_entity_detail_information, container, false);
        // Cards are appended to this container, so it must be set before any of the add...Card
        // calls below.
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        addPersonCard();
        addContactCard();
        addAboutCard(mPerson.getInfo());
        addActionsCard();

        return view;
    }

    private void addPersonCard() {
        LinearLayout card = addCard();
        // Job and company are joined with a dash: job J and company C give "J - C". With no job
        // only C shows, and with no company the job is used as it is, even if it is empty.
        String subtitle = mPerson.getJobTitle();
        if (!TextUtils.isEmpty(mPerson.getCompanyName())) {
            subtitle = TextUtils.isEmpty(subtitle) ? mPerson.getCompanyName() : subtitle + " - " + mPerson.getCompanyName();
        }
        addCell(card, mPerson.getName(), subtitle, mPerson.getPhoto(), 0, Person.ENTITY, "", 0,
                new PersonImageClickListener(mPerson));
    }

    private void addContactCard() {
        // The card is skipped only when both mail and phone are empty; if just one is set, both
        // helpers are still called with their values.
        if (TextUtils.isEmpty(mPerson.getMail()) && TextUtils.isEmpty(mPerson.getPhone())) {
            return;
        }
        LinearLayout card = addCard(ResourceManager.getString(R.string.section_contact));
        addMailView(card, mPerson.getMail());
        addPhoneView(card, mPerson.getPhone());
    }

    private void addActionsCard() {
        LinearLayout card = addCard();
        addButton(card, R.drawable.icon_note, R.color.button_color, ResourceManager.getString(R.string.profile_edit),
                v -> getBaseActivity().switchContent(ListFragmentManager.INSTANCE.open(ListFragmentManager.MODE_PROFILE_EDIT, "")));
        // The credential button is added only when the person has a credential id.
        if (!TextUtils.isEmpty(mPerson.getCredentialId())) {
            addButton(card, R.drawable.icon_qrcode, R.color.button_color, ResourceManager.getString(R.string.login_credential_proof_title),
                    v -> getBaseActivity().switchContent(ListFragmentManager.INSTANCE.open("credential", "")));
        }
        addButton(card, R.drawable.icon_logout, R.color.button_color, ResourceManager.getString(R.string.profile_logout),
                v -> confirmLogout());
    }

    private void confirmLogout() {
        // Logout happens only through the positive button; the negative one just closes the dialog
        // and leaves the user signed in.
        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceManager.getString(R.string.profile_logout_confirm))
                .setPositiveButton(ResourceManager.getString(R.string.yes), (dialog, which) -> {
                    User.logout();
                    NavigationManager.INSTANCE.open(getBaseActivity(), ListFragmentManager.MODE_LOGIN, ListFragmentManager.MODE_LOGIN);
                })
                .setNegativeButton(ResourceManager.getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
