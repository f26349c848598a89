/*
 * Shows the detail screen of one question whose id is passed in the fragment arguments. onCreate
 * loads the question and hands it to the base interaction fragment as its entity and screen name.
 * onCreateView inflates the shared entity-interaction layout and runs the base class's card setup.
 * The options menu offers delete to the owner or a super user and report to anyone who does not
 * own the question. Delete asks for confirmation, then shows a progress dialog and sends the
 * delete request.
 */
package net.lanranor.appgrade.question;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Entity;
import net.lanranor.model.Question;
import net.lanranor.model.User;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

public class QuestionDetailFragment extends InteractionFragment {

    private Question mQuestion;

    /**
     * The id is stored under "objectId", the key onCreate reads back.
     */
    public static QuestionDetailFragment newInstance(long ongoingObjectId) {
        QuestionDetailFragment fragment = new QuestionDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("objectId", ongoingObjectId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long questionObjectId = this.getArguments().getLong("objectId");
        // A zero id skips the database lookup.
        if (questionObjectId != 0) {
            mQuestion = Question.retrieveQuestionById(questionObjectId);
        }

        // Also returned by getPageName.
        mScreenName = "Person Post - " + mQuestion.getName();

        // The question is given to the base class through setEntity and also set directly as
        // mEntity.
        setEntity(mQuestion);
        mEntity = mQuestion;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar title key is built from the question type followed by "_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mQuestion.getType() + "_detail"));
        setHasOptionsMenu(true);

        // Kept in the inherited field.
        this.mInflater = mInflater;

        // Inflate the layout for this fragment
        View view = mInflater.inflate(R.layout.fragment_entity_interaction_detail, null);

        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        configContentCard();
        configCommentsCard();
        configBookmarkCount();

        configPersonInfo();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_news_detail, menu);

        // The delete item is only shown here, for the question's owner or a super user.
        if (User.isUserOwner(mQuestion.getFromPerson()) || User.hasSuperUserAccess()) {
            MenuItem item = menu.findItem(R.id.menu_news_delete);
            item.setVisible(true);
            // setIconTintList exists from API 26, so older versions keep the untinted icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                item.setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            }
        }

        // Separate from the delete check, so a super user viewing someone else's question sees
        // both delete and report.
        if (!mQuestion.belongsToMe()) {
            MenuItem item = menu.findItem(R.id.menu_news_report);
            item.setVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                item.setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.menu_news_delete) {
            showDeleteDialog();
            return true;
        }
        if (itemId == R.id.menu_news_report) {
            ReportDialog reportDialog = new ReportDialog(getBaseActivity(), mQuestion);
            reportDialog.show();
            return true;
        }

        // Items not handled here go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirming opens an indeterminate progress dialog, which this four-argument form of
     * ProgressDialog.show makes non-cancelable. It then sends a delete request holding just this
     * question's id.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.question_delete));
        builder.setMessage(ResourceManager.getString(R.string.question_delete_confirm));
        builder.setPositiveButton(ResourceManager.getString(R.string.yes), (dialog, which) -> {
            mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.question_delete_loading), true);
            mDialog.show();

            List<Long> questionIds = new ArrayList<>();
            questionIds.add(mQuestion.getId());

            RequestsManager.deleteQuestion(questionIds);
            dialog.dismiss();
        });
        builder.setNegativeButton(ResourceManager.getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mQuestion;
    }
}
