/*
 * Wraps QuestionOnGoingAdapter and inserts title header rows at set positions in its list. Each
 * public position is either a header, found in a map keyed by position, or a question row.
 * getCorrectPosition maps a question row back to the inner adapter's index. Binding, view types,
 * ids and counts for question rows are delegated to the inner adapter with positions shifted this
 * way.
 */
package net.lanranor.appgrade.question;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Interaction;
import net.lanranor.model.Question;

public class QuestionOnGoingSectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type 0 is reserved for headers; inner view types are shifted up by one here and shifted
     * back in onCreateViewHolder.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * Keyed by sectioned position (the position in the list including headers), so a lookup at a
     * position tells directly whether it is a header.
     */
    private SparseArray<Section> mSections = new SparseArray<>();
    private QuestionOnGoingAdapter mQuestionOnGoingAdapter;


    public QuestionOnGoingSectionedAdapter(QuestionOnGoingAdapter questionOnGoingAdapter) {
        mQuestionOnGoingAdapter = questionOnGoingAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section, parent, false);
            return new SectionViewHolder(view);
        } else {
            return mQuestionOnGoingAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder)holder).title.setText(mSections.get(position).title);
        }
        else {
            mQuestionOnGoingAdapter.onBindViewHolder(holder, getCorrectPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mQuestionOnGoingAdapter.getItemViewType(getCorrectPosition(position)) + 1;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.section_name);
        }
    }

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

    /**
     * Every earlier header pushes later rows down by one: first positions 1, 3 and 6 become
     * sectioned positions 1, 4 and 8.
     */
    public void setSections(List<Section> sections) {

        mSections.clear();

        int offset = 0; // offset positions for the headers we're adding
        for (QuestionOnGoingSectionedAdapter.Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            // append assumes ascending keys, which holds when the sections come in list order.
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Adds one for each header whose first position is at or before the given inner position; with
     * headers at 1, 3 and 6, inner position 4 maps to 6.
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
     * Returns -1 for headers. Otherwise it subtracts each header at or before the position: with
     * headers at 1, 4 and 8, position 5 maps to inner index 3.
     */
    public int getCorrectPosition(int position)
    {
        if (isSectionHeaderPosition(position))
            return -1;

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > position) {
                break;
            }
            --offset;
        }
        return position + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    public Interaction getItem(int position) {
        return mQuestionOnGoingAdapter.getItem(getCorrectPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeaderPosition(position) ? -1 : mQuestionOnGoingAdapter.getItemId(getCorrectPosition(position));
    }

    @Override
    public int getItemCount() {
        // Total rows is the number of questions plus one per header.
        return mQuestionOnGoingAdapter.getItemCount() + mSections.size();
    }

    public void updateData(ArrayList<Question> allQuestions) {
        mQuestionOnGoingAdapter.updateData(allQuestions);
    }

    /**
     * Changes the question only when its id still matches the broadcast's entity id, so a row that
     * has moved keeps its counts. Any exception, such as a bad position, is swallowed and leaves
     * the model unchanged.
     */
    public void updateCount(long entityId, int position, int likes, int comments)
    {
        try {
            if (getItemId(position) != 0) {
                Question question = mQuestionOnGoingAdapter.getItem(getCorrectPosition(position));
                if (question.getId() == entityId) {
                    question.setLikes(likes);
                    question.setComments(comments);
                }
            }
        }
        catch(Exception ex) {

        }
    }
}
