/*
 * Renders each lead of the list it holds into a reused cell_lead row. Text, visibility and color
 * of every view are set for each position because a recycled row still shows the previous lead.
 * Rating labels and colors come from Bookmark maps built once per adapter. Photos load through the
 * shared ImageLoader with person placeholders and memory and disk caching.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

/**
 * Rows of the lead list: photo, name, company and job, rating and sync state. The item id is the
 * lead's local id.
 */
public class LeadAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<Lead> mLeads;
    private final HashMap<Integer, Integer> mRatingColors = Bookmark.hashRatingColors();
    private final HashMap<Integer, String> mRatingLabels = Bookmark.hashRatingQualification();
    private final DisplayImageOptions mPhotoOptions;

    public LeadAdapter(Context context, ArrayList<Lead> leads) {
        mInflater = LayoutInflater.from(context);
        mLeads = leads;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(Placeholder.loadingPersonImage());
        builder.showImageOnFail(Placeholder.emptyPersonImage());
        builder.showImageForEmptyUri(Placeholder.emptyPersonImage());
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        mPhotoOptions = builder.build();
    }

    /**
     * Keeps the given list itself, which the fragment fills page by page.
     */
    public void updateData(ArrayList<Lead> leads) {
        // The list is kept, not copied, so changes the caller makes to it appear after the next
        // notifyDataSetChanged.
        mLeads = leads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLeads.size();
    }

    @Override
    public Lead getItem(int position) {
        return mLeads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mLeads.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_lead, parent, false);
        }
        Lead lead = mLeads.get(position);

        TextView name = convertView.findViewById(R.id.lead_name);
        // A lead without a name but with a credential is shown as the participant label, a space
        // and the credential id; otherwise the name is shown even when empty.
        if (TextUtils.isEmpty(lead.getName()) && !TextUtils.isEmpty(lead.getCredentialId())) {
            name.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + lead.getCredentialId());
        } else {
            name.setText(lead.getName());
        }

        // Job Sales and company Shop give "Sales - Shop", only a company gives the company alone,
        // and neither hides the line.
        String subtitle = lead.getJobTitle();
        if (!TextUtils.isEmpty(lead.getCompanyName())) {
            subtitle = TextUtils.isEmpty(subtitle) ? lead.getCompanyName() : subtitle + " - " + lead.getCompanyName();
        }
        TextView subtitleView = convertView.findViewById(R.id.lead_subtitle);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);

        TextView ratingView = convertView.findViewById(R.id.lead_rating);
        Bookmark rating = lead.getBookmarks().get("rating");
        // An absent rating bookmark reads as 0, but the label shows only when the bookmark exists
        // and its value has a label; value 0 shows the not-qualified text instead of its map
        // label.
        int ratingValue = rating == null ? 0 : (int) rating.getValue();
        if (rating != null && mRatingLabels.containsKey(ratingValue)) {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setText(ratingValue == 0 ? ResourceManager.getString(R.string.lead_not_qualified) : mRatingLabels.get(ratingValue));
            Integer color = mRatingColors.get(ratingValue);
            if (color != null) {
                ratingView.setTextColor(color);
            }
        } else {
            ratingView.setVisibility(View.GONE);
        }

        // The sync icon shows for leads not yet synced.
        convertView.findViewById(R.id.lead_sync_icon).setVisibility(lead.isSynced() ? View.GONE : View.VISIBLE);

        ImageView photo = convertView.findViewById(R.id.lead_photo);
        // A null or empty photo address shows the empty-person image set in mPhotoOptions.
        ImageLoader.getInstance().displayImage(lead.getPhoto(), photo, mPhotoOptions);

        return convertView;
    }
}
