/*
 * Shows the items of a wrapped SessionListAdapter with section header rows placed between them.
 * Header rows are stored in a SparseArray keyed by their position in the combined list, and every
 * other position is mapped back to the wrapped adapter by subtracting the number of headers at or
 * before it. View types are shifted by one so that type 0 marks a header. setSections places the
 * headers and must run again whenever the sections change, and full data-set changes of the
 * wrapped adapter are passed on to the list.
 */
package net.lanranor.appgrade.question;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.lanranor.R;

public class ListSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type of header rows; the wrapped adapter's types are reported plus one so they differ from
     * this value, and onCreateViewHolder subtracts the one again.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * Keys are the sectioned positions computed in setSections, so a lookup by list position tells
     * at once whether that row is a header.
     */
    private SparseArray<Section> mSections = new SparseArray<>();
    private SessionListAdapter mBaseAdapter;

    public ListSectionedAdapter(SessionListAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
        // The list observes this adapter only, so changes of the wrapped one are passed on.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.section_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section, parent, false);
            return new SectionViewHolder(view);
        } else {
            // Undoes the +1 shift made in getItemViewType.
            return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            // Non-header holders were created by the wrapped adapter, so the cast holds for them.
            mBaseAdapter.onBindViewHolder((SessionListAdapter.ViewHolder) holder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    /**
     * Inserts a header row before the first item of each section. The sections are used in the
     * given order, so they are expected to be sorted by their first position.
     *
     * @param sections the sections to show between the wrapped adapter's items
     */
    public void setSections(List<Section> sections) {
        mSections.clear();

        // Each earlier header pushes the later items down by one row.
        int offset = 0;
        for (Section section : sections) {
            // Example: sections starting at items 0 and 3 get rows 0 and 3+1=4, so items 0..2 sit
            // in rows 1..3 and item 3 in row 5.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Counts sections starting at or before the item; with sections at items 0 and 3, item 3 maps
     * to 3+2=5. The early break relies on the sections being in increasing order.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Inverse of positionToSectionedPosition: row 5 has both headers (rows 0 and 4) at or before
     * it, giving item 5-2=3; header rows give NO_POSITION.
     */
    public int getCorrectPosition(int position) {
        if (isSectionHeaderPosition(position)) {
            return RecyclerView.NO_POSITION;
        } else {
            int offset = 0;
            for (int i = 0; i < mSections.size(); i++) {
                if (mSections.valueAt(i).sectionedPosition > position) {
                    break;
                }
                --offset;
            }
            return position + offset;
        }
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position)
                ? RecyclerView.NO_ID
                : mBaseAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount() {
        // One row per header plus one per wrapped item.
        return (mSections.size() + mBaseAdapter.getItemCount());
    }

    /**
     * firstPosition is an index in the wrapped adapter; sectionedPosition is filled in by
     * setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
