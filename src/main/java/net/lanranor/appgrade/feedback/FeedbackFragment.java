/*
 * Feedback form screen. fillData fills name and email from the logged-in user's profile, then
 * overwrites all four fields with a draft saved in SharedPreferences for the current event.
 * Tapping send first saves the draft and builds a CreateFeedback. It then checks connectivity,
 * required fields and the email. If all pass, it opens a progress dialog and calls
 * RequestsManager.createFeedback with device details added to the message. The result broadcast
 * closes the dialog. On success it clears subject and message and switches to
 * FeedbackSentFragment; on failure it shows an error.
 */
package net.lanranor.appgrade.feedback;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.Device;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FeedbackFragment extends ContentFragment {

    /**
     * Action under which the send result arrives; onCreate registers the receiver for it.
     */
    public static final String SEND_FEEDBACK_BROADCAST = "send_feedback_broadcast";
    /**
     * Boolean extra in the result broadcast that tells whether the feedback was sent.
     */
    public static final String SEND_FEEDBACK_STATUS = "send_feedback_status";
    @Bind(R.id.userNameEditText)
    EditText mUserNameEditText;
    @Bind(R.id.userEmailEditText)
    EditText mUserEmailEditText;
    @Bind(R.id.subjectEditText)
    EditText mNameEditText;
    /**
     * These two views are resolved from the net.lanranor.fcem R class, not from net.lanranor.R like
     * the rest.
     */
    @Bind(net.lanranor.fcem.R.id.infoEditText)
    EditText mInfoEditText;
    @Bind(R.id.layoutSendButton)
    LinearLayout mButtonSend;
    @Bind(net.lanranor.fcem.R.id.text_send_button)
    ColoredTextView mTextViewButton;

    /**
     * Created in sendFeedback and dismissed by mSendFeedbackBroadcastReceiver.
     */
    private ProgressDialog mDialog;

    /**
     * Page name returned by getPageName.
     */
    private String mScreenName = "Feedback";

    private BroadcastReceiver mSendFeedbackBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.dismiss();
            if (intent.getExtras().getBoolean(SEND_FEEDBACK_STATUS)) {
                // Clears only the subject and message, so name and email stay filled in for the
                // next message.
                clearFields();
                getBaseActivity().switchContent(new FeedbackSentFragment());
            } else {
                showNotSentError();
            }

        }
    };

    /**
     * The type string becomes the action bar title through ResourceManager.getTitle in
     * onCreateView.
     */
    public static FeedbackFragment newInstance(String type) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getBaseActivity().configureActionBar(ResourceManager.getTitle(getArguments().getString("type")));

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.bind(this, view);
        // Runs after ButterKnife.bind, because it writes text into the bound views.
        fillData();
        mTextViewButton.setText(ResourceManager.getString(R.string.feedback_form_send_button));
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The draft is saved before any check runs, so even input that is rejected is
                // restored the next time the form opens.
                saveFields();
                CreateFeedback feedback = getFeedback();
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog();
                } else if (isEmpty(feedback)) {
                    showEmptyFeedbackError();
                } else if (EmailValidator.isInvalid(feedback.user_email)) {
                    showInvalidMailError();
                } else {
                    sendFeedback(feedback);
                }
            }

            // All four text fields are required. TextUtils.isEmpty only checks length, so a field
            // holding a single space passes.
            private boolean isEmpty(CreateFeedback feedback) {
                return TextUtils.isEmpty(feedback.user_name) ||
                        TextUtils.isEmpty(feedback.user_email) ||
                        TextUtils.isEmpty(feedback.name) || TextUtils.isEmpty(feedback.info);
            }

            private CreateFeedback getFeedback() {
                CreateFeedback feedback = new CreateFeedback();
                // The user id is taken from User and is not checked by isEmpty.
                feedback.user = User.getUserId();
                feedback.user_name = mUserNameEditText.getText().toString();
                feedback.user_email = mUserEmailEditText.getText().toString();
                feedback.name = mNameEditText.getText().toString();
                feedback.info = mInfoEditText.getText().toString();
                return feedback;
            }

            private void sendFeedback(CreateFeedback feedback) {
                // ProgressDialog.show already displays the dialog; the last argument makes it
                // indeterminate.
                mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.feedback_form_send_loading), true);
                mDialog.show();
                // Append device details to the message body
                feedback.info += ResourceManager.getString(R.string.feedback_device_info);
                feedback.info += "\nApp version: " + Device.getAppVersion();
                feedback.info += "\nAndroid version: " + Device.getAndroidVersion();
                feedback.info += "\nDevice name: " + Device.getDeviceName();
                RequestsManager.createFeedback(feedback);
            }

            public void showEmptyFeedbackError() {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_form_error_empty_required_fields),
                        1).show();
            }

            public void showInvalidMailError() {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_form_error_invalid_mail),
                        1).show();
            }

            public void showNoConnectionDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceManager.getString(R.string.feedback_form_error_no_connection_title));
                builder.setMessage(ResourceManager.getString(R.string.feedback_form_error_no_connection));
                builder.setCancelable(true);
                builder.setNeutralButton(ResourceManager.getString(R.string.feedback_form_error_ok),
                        (dialog, id) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return view;
    }

    /**
     * Profile values are set first. A saved draft then replaces all four fields, including the
     * name and email taken from the profile.
     */
    private void fillData() {
        if (User.isLoggedIn()) {
            Person person = Person.retrieveMyData();
            mUserNameEditText.setText(person.getName());
            mUserEmailEditText.setText(person.getMail());
        }
        // Restore a previously saved draft, if any
        String eventSlug = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        // saveFields sets this flag and clearFields does not reset it. After a successful send,
        // the form reopens with the saved name and email and an empty subject and message.
        if (settings.getBoolean("feedback_saved", false)) {
            String userName = settings.getString("feedback_user_name", "");
            String userMail = settings.getString("feedback_user_mail", "");
            String name = settings.getString("feedback_name", "");
            String info = settings.getString("feedback_info", "");
            mUserNameEditText.setText(userName);
            mUserEmailEditText.setText(userMail);
            mNameEditText.setText(name);
            mInfoEditText.setText(info);
        }
    }

    private void showNotSentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.feedback_form_error_message_not_sent_title));
        builder.setMessage(ResourceManager.getString(R.string.feedback_form_error_message_not_sent));
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
                (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    private void clearFields() {
        mNameEditText.setText("");
        mInfoEditText.setText("");
        // Uses the same per-event preferences file that fillData reads and saveFields writes.
        String eventSlug = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("feedback_name", "");
        editor.putString("feedback_info", "");
        // commit writes synchronously before returning.
        editor.commit();
    }

    private void saveFields() {
        String eventSlug = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("feedback_saved", true);
        editor.putString("feedback_user_name", mUserNameEditText.getText().toString());
        editor.putString("feedback_user_mail", mUserEmailEditText.getText().toString());
        editor.putString("feedback_name", mNameEditText.getText().toString());
        editor.putString("feedback_info", mInfoEditText.getText().toString());
        // Writes the current text of all four fields, empty or not, and marks the draft as
        // present.
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the send button exists, so a send result can be delivered
        // to this fragment.
        registerResultReceiver(mSendFeedbackBroadcastReceiver, SEND_FEEDBACK_BROADCAST);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

}
