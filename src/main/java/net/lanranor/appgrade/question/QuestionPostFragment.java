/*
 * Lets the user write a question for one on-going entry and post it. The send button is enabled
 * only while the text field has content. A click checks connectivity, ignores repeats within one
 * second, builds a CreateQuestion body and shows a progress dialog. The result comes back as a
 * QUESTION_SEND_BROADCAST intent: success shows a toast and pops back to the list, and failure
 * shows an error dialog. While resumed, the window resizes for the keyboard; on pause it goes back
 * to panning.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;
import net.lanranor.views.Toast;

public class QuestionPostFragment extends ContentFragment {

    private long mOnGoingId;
    /**
     * Holds the elapsedRealtime of the last accepted send, in milliseconds; it starts at 0, so the
     * first send passes the one-second check.
     */
    private long mLastClickTime;

    /**
     * Action name under which the fragment's result receiver is registered in onCreate.
     */
    public static final String QUESTION_SEND_BROADCAST = "question_send_broadcast";

    private static String ID = "id";

    @Bind(R.id.question_post) EditText mQuestionPost;
    @Bind(R.id.question_post_button) Button mQuestionButton;

    public static QuestionPostFragment newInstance(long onGoingId) {

        QuestionPostFragment fragment = new QuestionPostFragment();
        Bundle args = new Bundle();

        args.putLong(ID, onGoingId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnGoingId = getArguments().getLong(ID);
        // Registered once per fragment in onCreate rather than per resume.
        registerResultReceiver(mQuestionPostBroadcastReceiver, QUESTION_SEND_BROADCAST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_question_post, container, false);
        ButterKnife.bind(this, view);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_send_detail));
        getBaseActivity().setBannerBehavior(View.GONE);

        setHasOptionsMenu(true);

        mQuestionButton.setText(ResourceManager.getString(R.string.question_send_button));
        // Starts disabled because the field is empty; TextObserver enables it as text is typed.
        mQuestionButton.setEnabled(false);
        mQuestionPost.setHint(ResourceManager.getString(R.string.question_send_hint));
        mQuestionPost.addTextChangedListener(new TextObserver());
        mQuestionPost.requestFocus();

        KeyboardResources.showKeyboard(getActivity());

        return view;
    }

    @OnClick(R.id.question_post_button)
    public void newQuestionClickListener() {

        // Without a connection, only a dialog is shown and no request is built.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else {
            sendQuestion();
        }
    }

    /**
     * Show an alert if there is no connection
     */
    private void showNoConnectionDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
        alert.setMessage(ResourceManager.getString(R.string.question_send_no_connection));
        alert.setCancelable(true);
        alert.setNeutralButton(ResourceManager.getString(R.string.question_got_it), (dialog, id) -> dialog.dismiss());
        alert.show();
    }

    /**
     * Show a dialog if there is an error while sending a question
     */
    private void showNotSentError() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(ResourceManager.getString(R.string.question_send_error_title));
        alert.setMessage(ResourceManager.getString(R.string.question_send_error_content));
        alert.setCancelable(true);
        alert.setNeutralButton(ResourceManager.getString(R.string.question_got_it), (dialog, id) -> dialog.dismiss());
        alert.show();
    }

    private void showSendingProgressDialog() {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.question_send_post));
    }

    /**
     * Send a CreateQuestion request.
     * Also, it keeps track of the last click, to avoid two quick consecutive clicks on submit.
     */
    private void sendQuestion() {

        // elapsedRealtime is monotonic, so changes to the wall clock cannot defeat the one-second
        // guard; a click 400 ms after the last accepted one is dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        CreateQuestion jsonBody = new CreateQuestion();

        // The question is linked to the on-going entry by its id as a string under mode "ongoing".
        jsonBody.info = mQuestionPost.getText().toString();
        jsonBody.mode = "ongoing";
        jsonBody.link = String.valueOf(mOnGoingId);

        // Milliseconds divided by 1000 give whole seconds since the epoch (12,345 ms becomes 12);
        // the locale does not change this value.
        jsonBody.pub_date = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000;
        jsonBody.from_person = User.getParticipantId();
        // 2: approved, 0: pending moderation
        jsonBody.status = ResourceManager.getFlag("question_moderation_disable") ? 2 :
                                                                                  0;
        showSendingProgressDialog();
        RequestsManager.postQuestion(jsonBody);
    }

    private BroadcastReceiver mQuestionPostBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The progress dialog is dismissed on both success and failure.
            getBaseActivity().dismissProgressDialog();

            // A missing "success" extra counts as a failure.
            boolean success = intent.getBooleanExtra("success", false);

            if (success) {

                // The flag is read again here, so the toast matches the flag's value when the
                // reply arrives.
                if(ResourceManager.getFlag("question_moderation_disable")) {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent_to_moderation), Toast.LENGTH_LONG).show();
                }

                // User has successfully sent a question; back to questions list
                getBaseActivity().getSupportFragmentManager().popBackStack();

            } else {
                showNotSentError();
            }
        }
    };

    public class TextObserver implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Re-checks the whole field on every change; TextUtils.isEmpty looks only at length,
            // so text of only spaces enables the button.
            if (TextUtils.isEmpty(mQuestionPost.getText())) {
                mQuestionButton.setEnabled(false);
            } else {
                mQuestionButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode keeps the button above the soft keyboard while this form is shown.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden and pan mode restored on every pause, so the resize setting never
        // outlives this fragment.
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        super.onPause();
    }
}
