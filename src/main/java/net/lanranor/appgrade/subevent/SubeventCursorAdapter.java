/*
 * Adapts a cursor of subevent rows for a list by reading every row into Subevent objects once in
 * the constructor, then binding views by cursor position. newView inflates the subevent cell, and
 * bindView takes the prebuilt Subevent at the cursor's current position and hands it to a new
 * SubeventViewHolder.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Attachment;
import net.lanranor.model.Subevent;

public class SubeventCursorAdapter extends CursorAdapter {
    private final ArrayList<Subevent> mSubeventArrayList;

    public SubeventCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mSubeventArrayList = new ArrayList<>();
        // Reads from the cursor's current position to its end, so list index i matches the i-th
        // row read; each named column must exist in the cursor.
        while (mCursor.moveToNext()) {
            Subevent subevent = new Subevent();
            subevent.setEntity("subevent");
            subevent.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            subevent.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            subevent.setTimezone(mCursor.getString(mCursor.getColumnIndex("timezone")));
            subevent.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
            subevent.setStartTime(mCursor.getLong(mCursor.getColumnIndex("start_time")));
            subevent.setEndTime(mCursor.getLong(mCursor.getColumnIndex("end_time")));
            Attachment attachment = new Attachment();
            // The row's source value is appended to the list returned by getImage, so the
            // attachment ends with that one image entry.
            List<String> image = attachment.getImage();
            image.add(mCursor.getString(mCursor.getColumnIndex("source")));
            subevent.setAttachment(attachment);
            mSubeventArrayList.add(subevent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subeventView = inflater.inflate(R.layout.cell_entity_subevent, parent, false);
        return subeventView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter moves the cursor to the row being bound before calling bindView, so its
        // position indexes the prebuilt list; the list is not rebuilt if the cursor's rows change
        // later.
        Subevent subevent = mSubeventArrayList.get(mCursor.getPosition());
        // A new holder is built on every bind rather than kept on the view.
        SubeventViewHolder subeventViewHolder = new SubeventViewHolder(context, view);
        subeventViewHolder.setSubevent(subevent);
    }
}
