/*
 * Fills the info tab of a company detail screen with a stack of cards built through the base
 * DetailFragment helpers. onCreate takes the company from the OBJECT argument. onCreateView only
 * inflates the container and keeps the inflater. onViewCreated finds mLinearLayoutInformation,
 * which the card helpers add to, then adds the cards in a fixed order: visitation, contact, about,
 * hyperlinks, persons, ongoings, products, then review and category.
 */
package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

public class CompanyDetailInfoFragment extends DetailFragment {

    protected final static String OBJECT = "object";

    private Company mCompany;

    public static CompanyDetailInfoFragment newInstance(Company company) {
        CompanyDetailInfoFragment fragment = new CompanyDetailInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable(OBJECT, company);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // OBJECT must be set, as newInstance does. mEntity gives the base helpers the same
        // company.
        mCompany = getArguments().getParcelable(OBJECT);
        mEntity = mCompany;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entity_detail_information, container, false);

        // Kept for addVisitedCustomView, which inflates the visited row with it.
        mInflater = inflater;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before configInformationContent runs, since the card helpers add views
        // to this layout.
        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        configInformationContent();

        addReviewCard(mCompany);
        addCategoryCard(mCompany);
    }

    @Override
    protected Entity getEntity() {
        return mCompany;
    }

    private void configInformationContent() {
        addVisitationCard();
        addContactCard();
        addAboutCard(mCompany.getInfo());
        addHyperlinksCard();
        addPersonsCard();
        addOnGoingsCard();
        addProductsCard();
    }

    private void addVisitationCard() {
        // The card is added before it is known to have content. When addFloorplanView returns
        // false, the last child of mLinearLayoutInformation is removed again, on the assumption
        // that this card is the last child added.
        LinearLayout linearLayoutExtra = addCard(ResourceManager.getString(R.string.section_company_visitation));

        if (addFloorplanView(linearLayoutExtra, ResourceManager.getString(R.string.detail_title_stand), mCompany.getPlaceName(), mCompany.getPlace())) {
            addVisitedCustomView(linearLayoutExtra);
        } else {
            mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation.getChildCount() - 1);
        }
    }

    private void addContactCard() {
        // The whole card is skipped only when address, phone, site and email are all empty.
        // Otherwise each row helper receives its value, whether empty or not.
        if (TextUtils.isEmpty(mCompany.getAddress()) && TextUtils.isEmpty(mCompany.getPhone()) && TextUtils.isEmpty(mCompany.getSite()) && TextUtils.isEmpty(mCompany.getEmail())) {
            return;
        }

        LinearLayout linearLayoutExtra = addCard(ResourceManager.getString(R.string.section_contact));

        addMailView(linearLayoutExtra, mCompany.getEmail());
        addWebsiteView(linearLayoutExtra, mCompany.getSite(), mCompany);
        addPhoneView(linearLayoutExtra, mCompany.getPhone());
        addAddressView(linearLayoutExtra, mCompany.getAddress());
    }

    private void addHyperlinksCard() {
        addHyperlinksCard(mCompany.getHyperlinks());
    }

    private void addProductsCard() {
        addTypedListCard(mCompany.getProducts());
    }

    private void addPersonsCard() {
        addTypedListCard(mCompany.getPersons());
    }

    private void addOnGoingsCard() {
        addTypedListCard(mCompany.getOnGoings());
    }

    private void addVisitedCustomView(LinearLayout layout) {
        // Inflated with a null parent, then added to the visitation card.
        View visited = mInflater.inflate(R.layout.card_cell_visited, null);

        TextView titleView = (TextView) visited.findViewById(R.id.textViewTitle);
        titleView.setText(ResourceManager.getString(R.string.detail_text_exhibitor_visited));

        CheckBox actionButton = (CheckBox) visited.findViewById(R.id.checkButtonAction);
        // The checkbox starts from the "visited" bookmark, so getBookmarks must be non-null. Each
        // change of the check state calls saveVisited with the button and the company.
        actionButton.setChecked(getBooleanVisited((Bookmark) mCompany.getBookmarks().get("visited")));
        actionButton.setOnCheckedChangeListener((buttonView, isChecked) -> saveVisited(buttonView, mCompany));

        layout.addView(visited);
    }

    @Override
    protected String getTypedListCardTitle(String type) {
        // Participant lists get the company moderator title; other types keep the base title.
        if (type.equals("participant")) {
            return ResourceManager.getString(R.string.company_moderator_title);
        }
        return super.getTypedListCardTitle(type);
    }
}
