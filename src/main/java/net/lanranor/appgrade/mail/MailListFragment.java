/*
 * Lists the user's mail threads from the local database in a ListView, and shows an empty-state
 * layout when there are none. update rebuilds all rows from a fresh cursor both when the view is
 * created and on every resume, then switches which of the list and the empty view is visible. Rows
 * are copied into plain MailRow objects so that the cursor can be closed at once. The adapter
 * formats those rows and reports each row's mail id as its item id, which the click handler passes
 * on to the thread screen.
 */
package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * The user's conversations, newest first; unread ones are shown in bold and a tap opens the
 * thread.
 */
public class MailListFragment extends ContentFragment {

    private ListView mListView;
    private View mEmptyView;
    /**
     * Created together with the fragment and kept when the view is recreated; update gives it new
     * rows.
     */
    private final MailListAdapter mAdapter = new MailListAdapter();

    public static MailListFragment newInstance() {
        return new MailListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_list, container, false);
        mListView = view.findViewById(R.id.mail_list);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mListView.setAdapter(mAdapter);
        // The id argument comes from the adapter's getItemId, so it is the mail's _id and not the
        // list position.
        mListView.setOnItemClickListener((parent, clickedView, position, id) ->
                getBaseActivity().switchContent(MailThreadFragment.newInstance(id)));
        update();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A thread read or answered meanwhile changes its row.
        update();
    }

    @Override
    public void update() {
        // Without a view there is nothing to fill, so a call made before onCreateView does
        // nothing.
        if (mListView == null) {
            return;
        }
        mAdapter.setRows(retrieveThreads());

        // Visibility is recomputed on every update, so a list that becomes empty, or stops being
        // empty, switches views correctly.
        boolean isEmpty = mAdapter.getCount() == 0;
        mListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The empty-state texts and image are set only when the empty view is shown.
        if (isEmpty) {
            ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(ResourceManager.getString(R.string.mail_empty_title));
            ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(ResourceManager.getString(R.string.mail_empty_description));
            ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
        }
    }

    /**
     * Under unified login the mails belong to the app's event, as in the thread screen.
     */
    private List<MailRow> retrieveThreads() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        // The unified-login flag is read for the app's event slug, and that flag alone chooses
        // which query runs.
        Cursor cursor = ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())
                ? database.retrieveMailsWithPersonFromAppEventSlug()
                : database.retrieveMailsWithPerson();

        List<MailRow> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            MailRow row = new MailRow();
            row.id = cursor.getLong(cursor.getColumnIndex("_id"));
            row.type = cursor.getString(cursor.getColumnIndex("type"));
            row.name = cursor.getString(cursor.getColumnIndex("name"));
            row.personName = cursor.getString(cursor.getColumnIndex("person_name"));
            row.recipientCount = cursor.getInt(cursor.getColumnIndex("recipient_count"));
            row.updatedTime = cursor.getLong(cursor.getColumnIndex("updated_time"));
            // Read once the "read" bookmark is newer than the thread's last update.
            int readIndex = cursor.getColumnIndex("bookmark_value");
            // A null bookmark means the thread was never read. For example, updated 1000 with
            // bookmark 1000 is still unread, while bookmark 1001 marks it read.
            row.unread = cursor.isNull(readIndex) || cursor.getLong(readIndex) <= row.updatedTime;
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /**
     * A plain copy of one cursor row, so the adapter never needs the cursor, which is already
     * closed.
     */
    private static class MailRow {
        long id;
        String type;
        String name;
        String personName;
        int recipientCount;
        long updatedTime;
        boolean unread;
    }

    private class MailListAdapter extends BaseAdapter {

        private List<MailRow> mRows = new ArrayList<>();
        /**
         * Created once per adapter and applied to times in seconds after they are multiplied by
         * 1000.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
                ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());

        void setRows(List<MailRow> rows) {
            mRows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public MailRow getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mRows.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every property that depends on the row, including the
            // bold typefaces and the unread marker, is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_mail, parent, false);
            }
            MailRow row = mRows.get(position);

            // The recipient count includes the sender; more than two people is a group thread.
            String people = row.personName;
            // For example, person P with a recipient count of 5 shows "P +3"; with a count of 2 or
            // less, only P is shown.
            if (row.recipientCount > 2) {
                people += " +" + (row.recipientCount - 2);
            }
            TextView personView = convertView.findViewById(R.id.mail_person_name);
            personView.setText(people);
            personView.setTypeface(null, row.unread ? Typeface.BOLD : Typeface.NORMAL);

            String subject = row.name;
            // Meeting threads get a prefix in front of their name, match threads replace the name
            // with a fixed title, and every other type shows the name as it is.
            if ("meeting".equals(row.type)) {
                subject = ResourceManager.getString(R.string.mail_meeting_prefix) + " " + row.name;
            } else if ("match".equals(row.type)) {
                subject = ResourceManager.getString(R.string.mail_match_title);
            }
            TextView subjectView = convertView.findViewById(R.id.mail_subject);
            subjectView.setText(subject);
            subjectView.setTypeface(null, row.unread ? Typeface.BOLD : Typeface.NORMAL);

            ((TextView) convertView.findViewById(R.id.mail_date)).setText(mDateFormat.format(new Date(row.updatedTime * 1000)));
            // INVISIBLE keeps the marker's space, so the row layout stays the same for read and
            // unread threads.
            convertView.findViewById(R.id.mail_unread).setVisibility(row.unread ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
