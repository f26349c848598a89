/*
 * Shows the exhibitor list from a database cursor and, when any service is visible, a
 * FloorplanServiceFragment below it. Every change of the search text runs search, which swaps in a
 * new company cursor and reloads the service list once that fragment has a view. A tapped company
 * is returned by putting its id on the launching intent and finishing.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

/**
 * Search of the floor plan: exhibitors that have a place, and the services (FloorplanServiceFragment),
 * both filtered by the search text. Answers RESULT_OK with "companyId", or with "placeType" and
 * "placeInfo" for a service.
 */
public class FloorplanSearchActivity extends AppCompatActivity {

    /**
     * Owns the current company cursor; each search replaces it and onDestroy closes the last one.
     */
    private SimpleCursorAdapter mCompanyAdapter;
    /**
     * Stays null when no service is visible.
     */
    private FloorplanServiceFragment mServiceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorplan_search);
        setTitle(ResourceManager.getString(R.string.floorplan_search_title));

        EditText searchText = findViewById(R.id.floorplan_search_text);
        searchText.setHint(ResourceManager.getString(R.string.floorplan_search_hint));
        ((TextView) findViewById(R.id.floorplan_companies_title)).setText(ResourceManager.getString(R.string.floorplan_search_companies));
        ((TextView) findViewById(R.id.floorplan_services_title)).setText(ResourceManager.getString(R.string.floorplan_search_services));

        ListView companyList = findViewById(R.id.floorplan_company_list);
        mCompanyAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                AppgradeDatabase.getInstance().retrieveCompaniesWithPlaces(""), new String[]{"name"},
                new int[]{android.R.id.text1}, 0);
        companyList.setAdapter(mCompanyAdapter);
        // The row id is the company's _id.
        companyList.setOnItemClickListener((parent, view, position, id) -> {
            // The launching intent is reused as the result, so whatever extras it carried go back
            // along with companyId.
            getIntent().putExtra("companyId", id);
            setResult(RESULT_OK, getIntent());
            KeyboardResources.hideKeyboard(this);
            finish();
        });

        if (AppgradeDatabase.getInstance().hasAnyVisibleService()) {
            mServiceFragment = new FloorplanServiceFragment();
            // commit runs later, so the fragment's view may not exist when the first text change
            // arrives; search checks for that.
            getSupportFragmentManager().beginTransaction().replace(R.id.floorplan_services, mServiceFragment).commit();
        } else {
            findViewById(R.id.floorplan_services_title).setVisibility(View.GONE);
            findViewById(R.id.floorplan_services).setVisibility(View.GONE);
        }

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs one company query per change, on every keystroke.
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        // changeCursor closes the previous cursor.
        mCompanyAdapter.changeCursor(AppgradeDatabase.getInstance().retrieveCompaniesWithPlaces(text));
        if (mServiceFragment != null && mServiceFragment.getView() != null) {
            mServiceFragment.loadList(text);
        }
    }

    @Override
    protected void onDestroy() {
        // Earlier cursors were closed by changeCursor; only the last one is still open here.
        Cursor cursor = mCompanyAdapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
