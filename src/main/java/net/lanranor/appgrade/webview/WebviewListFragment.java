/*
 * Lists the web pages of one type stored in the app database, with a search field in the action
 * bar. Each query runs again from configureList on every search change. When an unfiltered query
 * returns exactly one row, that page opens at once instead of the list. Both that case and a row
 * tap go through NavigationManager with the "webview" entity and the row id.
 */
package net.lanranor.appgrade.webview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class WebviewListFragment extends ListFragment {

	private static final String WEBVIEW_TYPE = "webview_type";
	
	private AppgradeDatabase mDatabase;
	private String mSearch = "";
	private SimpleCursorAdapter mAdapter;
	
	/**
	 * The type is the only argument, so getArguments() is always set for fragments built here.
	 */
	public static ContentFragment newInstance(String webviewType) {
		final WebviewListFragment fragment = new WebviewListFragment();
		final Bundle args = new Bundle();
		args.putString(WEBVIEW_TYPE, webviewType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		getBaseActivity().setBannerBehavior(View.VISIBLE);

        setHasOptionsMenu(true);
		
		// Both list fields are set before the superclass builds the view.
		mListEntity = "webview";
		mListType = getArguments().getString(WEBVIEW_TYPE);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mListType));
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pull to refresh is turned off; data changes only through searches.
		mSwipeRefreshLayout.setEnabled(false);
		configureList();
	}
	
	private void configureList() {
		mDatabase = AppgradeDatabase.getInstance();
		// The search text is empty at first and later holds the normalized query. With one
		// matching row and search "abc", the list is still shown.
		final Cursor retrieveWebviewByType = mDatabase.retrieveWebviewByType(mListType, mSearch);
        // A single entry without an active search is opened directly
        final boolean showContent = retrieveWebviewByType.getCount() == 1 && mSearch.equals("");
        if (showContent) {
			showContent(retrieveWebviewByType);
		} else {
			showList(retrieveWebviewByType);
		}
	}
	
	private void showContent(final Cursor retrieveWebviewByType) {
		retrieveWebviewByType.moveToFirst();
		// Reads the row id from the "_id" column of the first and only row.
		final long webviewId = retrieveWebviewByType.getLong(retrieveWebviewByType.getColumnIndex("_id"));
		createSingleWebView(webviewId);
	}
	
	private void createSingleWebView(final long webviewId) {
		// Pops the top back stack entry before opening the page through NavigationManager.
		getFragmentManager().popBackStack();
		switchToWebViewFragment(webviewId);
	}

	private void showList(final Cursor cursor) {
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		// Keeps the default selector, then sets a look with no divider and a clear selector for
		// the empty case. The default look is restored below when there are rows.
		Drawable listSelector = mListView.getSelector();
		mListView.setDividerHeight(0);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDrawSelectorOnTop(false);
		if (mAdapter != null) {
			// changeCursor(null) closes the cursor of the previous adapter before a new one is
			// built.
			mAdapter.changeCursor(null);
			mAdapter = null;
		}
		if (cursor.getCount() > 0) {
			mListView.setSelector(listSelector);
			mListView.setDividerHeight(1);
			mListView.setDrawSelectorOnTop(true);
			// Only "name" is mapped to a view. "icon" is listed so that mFrom holds its column
			// index for bindView.
			final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.cell_image_text, cursor,
                        new String[] {
							"name",
							"icon"
						}, new int[] {
							R.id.text1
						}, SimpleCursorAdapter.FLAG_AUTO_REQUERY) {

				@Override
				public void bindView(final View view, final Context context, final Cursor cursor) {
					// The cell layout's root must be a TextView. An icon name with no matching
					// drawable resource adds no drawable.
					final TextView textView = (TextView) view;
					final String icon = cursor.getString(mFrom[1]);
					final int iconResource = getResourceIdByName(icon, "drawable");
					textView.setText(cursor.getString(mFrom[0]));
					if (iconResource != 0) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconResource), null, null, null);
                        BitmapUtils.tintCompoundDrawables(textView, R.color.list_section_color);
					}
				}

			};
			mListView.setAdapter(adapter);
			mAdapter = adapter;
			// For a CursorAdapter the item id is the row's "_id" value, so a tap opens that row.
			mListView.setOnItemClickListener((parent, view, position, id) -> switchToWebViewFragment(id));
		} else {
			// The cursor is not given to any adapter here, so it is closed. showEmptyView is told
			// whether a search is active.
			cursor.close();
			showEmptyView(!TextUtils.isEmpty(mSearch));
		}
	}
	
	private void switchToWebViewFragment(final long webviewId) {
		KeyboardResources.hideKeyboard(getActivity());
		NavigationManager.INSTANCE.open(getBaseActivity(), mListEntity, webviewId);
	}
		
	private int getResourceIdByName(final String resourceName, final String resourceType) {
		final String packageName = getActivity().getPackageName();
		// Adds the "icon_" prefix, so "home" looks up drawable icon_home. It returns 0 when no
		// such resource exists.
		return getActivity().getResources().getIdentifier("icon_" + resourceName, resourceType, packageName);
	}
	
	@Override
	protected String getPageName() {
		return "Custom Menu Item " + mListType;
	}

    @Override
	public void onPrepareOptionsMenu(final Menu menu) {
		final SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		// Brings back a non-empty query after the menu is rebuilt and expands the field without
		// submitting it or keeping focus.
		if (!TextUtils.isEmpty(mSearch)) {
			search.setQuery(mSearch, false);
			search.setIconified(false);
			search.clearFocus();
		}
	}

    @Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_webview, menu);
		configureActionBarSearch(menu);
	}
	
	private void configureActionBarSearch(final Menu menu) {
		final SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		search.setQueryHint(ResourceManager.getString(R.string.menu_search));
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(final String query) {
				KeyboardResources.hideKeyboard(getActivity());
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Each change runs the query again, but only once configureList has set mDatabase.
				// Clearing the text for a type with one row opens that row directly.
				mSearch = StringNormalizer.normalize(newText);
				if (mDatabase != null) {
					update();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void update() {
		configureList();
	}
}
