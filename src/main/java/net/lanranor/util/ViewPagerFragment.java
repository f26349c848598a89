/*
 * A fragment whose only work is to inflate its layout as its view.
 */
package net.lanranor.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.lanranor.R;

/**
 * Holds a tab strip (tabs) over a pager (pages) whose pages are child fragments; the activity that
 * places it fills the pager. Fragments inside it leave the action bar to their host.
 */
public class ViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_view_pager, container, false);
    }
}
