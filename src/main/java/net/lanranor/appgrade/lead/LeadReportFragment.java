/*
 * Builds the report by appending inflated section headers and rows to one LinearLayout in order:
 * totals, then counts per rating, then counts per day. The synced total arrives as an argument,
 * while the captured total and both breakdowns are queried from the database. mInflater and
 * mContent are set in onCreateView before any section is added, since addSection and addRow depend
 * on them.
 */
package net.lanranor.appgrade.lead;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.util.ResourceManager;

/**
 * The team's lead report: synced and captured totals, leads per rating and leads per event day.
 */
public class LeadReportFragment extends ContentFragment {

    /**
     * Argument key; the caller supplies the synced count instead of this screen querying it.
     */
    private static final String TOTAL_SYNCED_LEADS = "totalSyncedLeads";
    private static final String LEAD_TYPE = "lead_retrieved";

    private LayoutInflater mInflater;
    private LinearLayout mContent;

    public static Fragment newInstance(int totalSyncedLeads) {
        LeadReportFragment fragment = new LeadReportFragment();
        Bundle args = new Bundle();
        args.putInt(TOTAL_SYNCED_LEADS, totalSyncedLeads);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_lead_report, container, false);
        mContent = view.findViewById(R.id.lead_report_content);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_report_button_title));
        getBaseActivity().setBannerBehavior(View.GONE);

        AppgradeDatabase database = AppgradeDatabase.getInstance();

        addSection(ResourceManager.getString(R.string.lead_report_totals));
        // Color 0 keeps the row's default text color.
        addRow(ResourceManager.getString(R.string.lead_synced_leads), getArguments().getInt(TOTAL_SYNCED_LEADS), 0);
        addRow(ResourceManager.getString(R.string.lead_report_captured), database.retrieveTotalLeadsGeneratedByTeam(LEAD_TYPE), 0);

        addQualitySection(database);
        addDaySection(database);

        return view;
    }

    /**
     * Leads per rating, best first; a lead without a rating counts as rating 0.
     */
    private void addQualitySection(AppgradeDatabase database) {
        // One slot per rating 0 to 5; values outside that range are dropped.
        int[] counts = new int[6];
        Cursor cursor = database.retrieveLeadsCountByQuality();
        while (cursor.moveToNext()) {
            // A null value counts as rating 0: two rows with value null and one with 4 give
            // counts[0] = 2 and counts[4] = 1.
            int value = cursor.isNull(cursor.getColumnIndex("value")) ? 0 : cursor.getInt(cursor.getColumnIndex("value"));
            if (value >= 0 && value < counts.length) {
                counts[value]++;
            }
        }
        cursor.close();

        HashMap<Integer, Integer> colors = Bookmark.hashRatingColors();
        addSection(ResourceManager.getString(R.string.lead_filter_rating));
        // From rating 5 down to 0, one row each, even when its count is 0.
        for (int rating = counts.length - 1; rating >= 0; rating--) {
            // The label is found by resource name: rating 3 reads the string lead_filter_rating_3.
            int resId = getResources().getIdentifier("lead_filter_rating_" + rating, "string", getActivity().getPackageName());
            Integer color = colors.get(rating);
            // A rating without a color passes 0, so the default text color stays.
            addRow(ResourceManager.getString(resId), counts[rating], color == null ? 0 : color);
        }
    }

    /**
     * Leads per day of the event, from its first to its last day.
     */
    private void addDaySection(AppgradeDatabase database) {
        // The event bounds are stored as numeric strings; Long.parseLong throws
        // NumberFormatException if they are not numbers.
        long start = Long.parseLong(ResourceManager.getString(R.string.event_start_date));
        long end = Long.parseLong(ResourceManager.getString(R.string.event_end_date));
        SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());

        addSection(ResourceManager.getString(R.string.lead_filter_date));
        Cursor cursor = database.retrieveLeadsCountByDay(start, end);
        while (cursor.moveToNext()) {
            // The timestamp is read as seconds and multiplied by 1000 for Date: 86400 becomes
            // 86,400,000 ms.
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int count = cursor.getInt(cursor.getColumnIndex("lead_count_by_date"));
            addRow(dateFormat.format(new Date(timestamp * 1000)), count, 0);
        }
        cursor.close();
    }

    private void addSection(String title) {
        // Inflated against mContent for its layout params but not attached, then added explicitly
        // at the end.
        View section = mInflater.inflate(R.layout.recycler_view_section, mContent, false);
        ((TextView) section.findViewById(R.id.section_name)).setText(title);
        mContent.addView(section);
    }

    private void addRow(String label, int value, int color) {
        View row = mInflater.inflate(R.layout.row_lead_report, mContent, false);
        ((TextView) row.findViewById(R.id.label)).setText(label);
        TextView valueView = row.findViewById(R.id.value);
        valueView.setText(String.valueOf(value));
        // Since 0 means no color, a fully transparent black color cannot be applied.
        if (color != 0) {
            valueView.setTextColor(color);
        }
        mContent.addView(row);
    }
}
