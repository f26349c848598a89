/*
 * A CursorAdapter that turns each cursor row into a cell_subevent_dropdown view showing the row's
 * name column. newView only inflates the view and bindView fills the text, so a reused view always
 * shows the current row's name.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import net.lanranor.R;

/**
 * Compact rows (the subevent name) for the timeline's sibling-subevent dropdown. The item id is
 * the cursor's subevent _id.
 */
public class SubeventDropDownCursorAdapter extends CursorAdapter {

    public SubeventDropDownCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        // autoRequery is handed unchanged to CursorAdapter, which decides from it whether content
        // changes requery the cursor.
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cell_subevent_dropdown, parent, false);
    }

    /**
     * The cursor must include a "name" column; it is looked up by name on every bind.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.subevent_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
    }
}
