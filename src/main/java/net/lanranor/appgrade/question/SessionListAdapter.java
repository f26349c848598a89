/*
 * Adapter over a list of OnGoing sessions, one cell_session_question row each. onBindViewHolder
 * fills the name, time span, category and question count. It also sets a click that hands a
 * QuestionOnGoingFragment for the session id to the activity's switchContent. updateData replaces
 * the whole list and redraws every row.
 */
package net.lanranor.appgrade.question;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.OnGoing;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * Rows of the sessions open for questions; a tap opens the questions of that session.
 */
public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {

    /**
     * Held by reference; the adapter reads whatever list it was last given, and changes become
     * visible only after a notify call such as updateData.
     */
    private List<OnGoing> mSessions;
    private final BaseActivity mBaseActivity;
    private final SimpleDateFormat mTimeFormat;
    private final String mStringHour;

    public SessionListAdapter(List<OnGoing> sessions, BaseActivity activity) {
        mSessions = sessions;
        mBaseActivity = activity;
        // Start and end times both use the pattern from R.string.time_format in the device's
        // default locale.
        mTimeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        // Padded with a space on each side so that it sits between the two formatted times as a
        // separate word.
        mStringHour = " " + ResourceManager.getString(R.string.attraction_hour) + " ";
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mTime;
        TextView mCategory;
        TextView mQuestionCount;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.session_name);
            mTime = itemView.findViewById(R.id.session_time);
            mCategory = itemView.findViewById(R.id.session_category);
            mQuestionCount = itemView.findViewById(R.id.session_question_count);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_session_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OnGoing session = mSessions.get(position);
        holder.mName.setText(session.getName());
        // getStartDate and getEndDate are passed to new Date, so they are treated as epoch
        // milliseconds.
        holder.mTime.setText(mTimeFormat.format(new Date(session.getStartDate())) + mStringHour
                + mTimeFormat.format(new Date(session.getEndDate())));
        holder.mCategory.setText(session.getCategorySession());
        // A null or empty category hides the label instead of leaving a blank gap in the row.
        holder.mCategory.setVisibility(TextUtils.isEmpty(session.getCategorySession()) ? View.GONE : View.VISIBLE);

        // Pending questions are counted only for the users who moderate them.
        int count = session.getQuestionCount();
        // For example, 5 published and 2 pending questions show 7 to a super user and 5 to anyone
        // else.
        if (User.hasSuperUserAccess()) {
            count += session.getQuestionPendingCount();
        }
        holder.mQuestionCount.setText(String.valueOf(count));

        // The lambda captures this row's session, and a fresh listener is set on every bind, so a
        // recycled holder never opens the previous session.
        holder.itemView.setOnClickListener(v ->
                mBaseActivity.switchContent(QuestionOnGoingFragment.newInstance(session.getId())));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type, 0.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return mSessions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mSessions.size();
    }

    public void updateData(List<OnGoing> sessions) {
        mSessions = sessions;
        // No diff between the old and new lists is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }
}
