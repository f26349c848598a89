/*
 * Shows participants in a RecyclerView, with a checkbox on each row, and toggles a person's
 * selection when the row is tapped. The selected ids and names live in two parallel lists owned by
 * the caller. The adapter edits these lists in place, so the caller sees the selection without any
 * callback, and the name at position i always belongs to the id at position i. After a toggle the
 * row is rebound so that its checkbox matches the lists, and then the optional listener is told.
 */
package net.lanranor.appgrade.mail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Person;

/**
 * Participants to pick from. A tap adds or removes the person in the two selection lists handed in
 * by the caller, which reads them back when it closes.
 */
public class EntityListAdapter extends RecyclerView.Adapter<EntityListAdapter.ViewHolder> {

    private List<Person> mParticipants;
    /**
     * Shared with the caller and kept in step with mSelectedNames: both lists have the same length
     * and the same order.
     */
    private final ArrayList<Long> mSelectedIds;
    private final ArrayList<String> mSelectedNames;
    /**
     * Optional; while it is null, a tap only changes the selection.
     */
    private ItemClickListener mClickListener;

    public EntityListAdapter(List<Person> participants, ArrayList<Long> selectedIds, ArrayList<String> selectedNames) {
        mParticipants = participants;
        mSelectedIds = selectedIds;
        mSelectedNames = selectedNames;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mName;
        TextView mSubtitle;
        CheckBox mSelected;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.entity_name);
            mSubtitle = itemView.findViewById(R.id.entity_subtitle);
            mSelected = itemView.findViewById(R.id.entity_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row that is being removed, or has not been laid out yet, has no adapter position,
            // so the tap is ignored instead of reading position -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Person person = mParticipants.get(position);
            // The index found here is used for both lists, so they stay aligned. For example, ids
            // [5, 9] with names [A, B]: tapping the person with id 9 finds index 1 and leaves [5]
            // and [A].
            int index = mSelectedIds.indexOf(person.getId());
            if (index >= 0) {
                // index is an int, so remove drops the entry at that position rather than
                // searching for a matching value.
                mSelectedIds.remove(index);
                mSelectedNames.remove(index);
            } else {
                mSelectedIds.add(person.getId());
                mSelectedNames.add(person.getName());
            }
            // Rebinds only this row, so its checkbox is recomputed from mSelectedIds.
            notifyItemChanged(position);

            if (mClickListener != null) {
                mClickListener.onClick(view, position);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_entity_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Person person = mParticipants.get(position);
        holder.mName.setText(person.getName());

        String subtitle = person.getJobTitle();
        if (!TextUtils.isEmpty(person.getCompanyName())) {
            subtitle = TextUtils.isEmpty(subtitle) ? person.getCompanyName() : subtitle + " - " + person.getCompanyName();
        }
        holder.mSubtitle.setText(subtitle);
        // The subtitle is hidden when there is neither a job nor a company, so no empty line is
        // shown under the name.
        holder.mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        // The checked state is taken from the shared list on every bind, so a recycled holder
        // never keeps another person's state.
        holder.mSelected.setChecked(mSelectedIds.contains(person.getId()));
    }

    @Override
    public int getItemCount() {
        return mParticipants.size();
    }

    public void setClickListener(ItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Replaces the people and redraws every row. The selection lists are left as they are, so a
     * person who is still selected stays checked if they appear in the new list.
     */
    public void configureList(List<Person> participants) {
        mParticipants = participants;
        notifyDataSetChanged();
    }
}
