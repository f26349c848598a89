/*
 * Fills a list of team members from a cursor, one row per member showing the name, the lead count
 * and the photo. CursorAdapter calls newView only when it has no recycled row, and it calls
 * bindView for every row, so all per-row data is set in bindView. The photo is loaded
 * asynchronously by the shared ImageLoader, using one options object built in the constructor.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.util.Placeholder;

/**
 * Team members with the number of leads each captured; the item id is the member's person id.
 */
public class LeadTeamCursorAdapter extends CursorAdapter {

    /**
     * Built once and reused for every row, so binding a row does not rebuild the placeholder and
     * caching setup.
     */
    private final DisplayImageOptions mPhotoOptions;

    public LeadTeamCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(Placeholder.loadingPersonImage());
        builder.showImageOnFail(Placeholder.emptyPersonImage());
        // A null or empty photo column shows the empty-person placeholder, not the loading one.
        builder.showImageForEmptyUri(Placeholder.emptyPersonImage());
        // Memory and disk caching let a row that scrolls back into view reuse a photo that was
        // already downloaded.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        mPhotoOptions = builder.build();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cell_lead_team_member, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.lead_team_member_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) view.findViewById(R.id.lead_team_member_count)).setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("lead_count"))));
        ImageView photo = view.findViewById(R.id.lead_team_member_photo);
        // Recycled rows come through here as well, so the photo is always requested from this
        // row's own column.
        ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("photo")), photo, mPhotoOptions);
    }
}
