/*
 * Lists visible services by name in a search screen and returns the tapped one to the calling
 * screen. A tap puts the row's type and info as placeType and placeInfo extras on the activity's
 * own intent, sets that as a RESULT_OK result and finishes; these are the extras
 * FloorPlanInteractiveFragment.onActivityResult looks for. onCreateView loads the list with an
 * empty search, and loadList can be called again with other text.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DpiToPixelConverter;
import net.lanranor.util.KeyboardResources;

public class FloorplanServiceFragment extends Fragment {

    private ListView mListView;
    private Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);
        // 16dp of horizontal padding converted to pixels; SCROLLBARS_OUTSIDE_OVERLAY draws the
        // scrollbar over the padding at the edge rather than inside the content.
        int padding = DpiToPixelConverter.convert(getContext(),16);
        mListView.setPadding(padding,0,padding,0);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String info = cursor.getString(cursor.getColumnIndex("info"));

            getActivity().getIntent().putExtra("placeType", type);
            getActivity().getIntent().putExtra("placeInfo", info);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            KeyboardResources.hideKeyboard(getActivity());
            getActivity().finish();
        });
        loadList("");

        return view;
    }

    protected void loadList(String search) {
        cursor = AppgradeDatabase.getInstance().retrieveAllVisibleServicesName(search);

        // With no matching rows the adapter is not replaced, so a search with no results leaves
        // the previous list on screen.
        if (cursor.getCount() > 0) {
            // SimpleCursorAdapter needs an _id column in the cursor and maps the info column to
            // the single text line of each row.
            SimpleCursorAdapter simpleCursor = new SimpleCursorAdapter(getContext(),
                    android.R.layout.simple_list_item_1,
                    cursor, new String[]{"info"},
                    new int[]{android.R.id.text1},
                    SimpleCursorAdapter.FLAG_AUTO_REQUERY
            );
            mListView.setAdapter(simpleCursor);
        }
    }
}
