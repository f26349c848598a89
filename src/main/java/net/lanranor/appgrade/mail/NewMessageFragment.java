/*
 * Screen for composing a mail message to one or more recipients, either as a new thread or as a
 * reply. The factory methods put the recipients, their names and an optional parent id, title and
 * type into the arguments. onCreate copies them into fields and registers a receiver for the send
 * result. onCreateView binds the views, fills the header and form, and attaches watchers that keep
 * the send button enabled only while subject and content both hold text. sendMessage builds a
 * CreateMail body and hands it to RequestsManager; the outcome returns as a "send_mail_broadcast"
 * that closes the progress dialog and then either shows an error or pops this fragment, while the
 * recipient picker returns through onActivityResult and replaces the recipient ids and names.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class NewMessageFragment extends ContentFragment {

    /**
     * Argument keys written by the factory methods and read back in onCreate; both sides must use
     * the same constants.
     */
    private static final String PARENT_ID = "parentId";
    private static final String PERSON_ID = "personId";
    private static final String PERSON_NAME = "personName";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    /**
     * Returned by getPageName as the page name this fragment reports to ContentFragment.
     */
    private String mScreenName = "New Mail";
    private TextWatcher mTextWatcherSubject;
    private TextWatcher mTextWatcherContent;
    private String mPersonsName;
    /**
     * Recipient ids sent with the mail; it starts from the arguments and is replaced whole when
     * the picker returns a new selection.
     */
    private long[] mPersonsId;
    /**
     * Zero means a new thread, since getLong yields 0 when no parent was passed; any other value
     * marks a reply, which locks the subject and hides the add-person icon.
     */
    private long mParentMailId;
    private String mMailTitle;
    private String mMailType;

    /**
     * Handles the outcome of RequestsManager.sendMessage. A mail_id of 0 is taken as failure and
     * shows the broadcast's error_message, while any other id confirms with a toast and pops this
     * fragment off the back stack. The progress dialog opened in sendMessage is dismissed first in
     * both cases.
     */
    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            if (intent.getExtras().getLong("mail_id") == 0) {
                showNotSentError(intent.getExtras().getString("error_message"));
            } else {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send), Toast.LENGTH_LONG).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    @Bind(R.id.mail_header_add_person)
    ImageView mHeaderAddPerson;

    @Bind(R.id.message_send_button)
    BorderlessButton sendButton;
    @Bind(R.id.mail_layout_header)
    LinearLayout mHeader;
    @Bind(R.id.mail_header_person_list)
    TextView mHeaderPersonList;
    @Bind(R.id.mail_header_person_list_label)
    TextView mHeaderPersonListLabel;

    @Bind(R.id.message_subject_label)
    TextView mSubjectLabel;
    @Bind(R.id.message_subject_edit_text)
    EditText mSubjectEditText;
    @Bind(R.id.message_content_label)
    TextView mContentLabel;
    @Bind(R.id.message_content_edit_text)
    EditText mContentEditText;

    @Bind(R.id.message_content_layout)
    LinearLayout mContentLayout;


    @OnClick(R.id.message_send_button)
    public void sendMessage() {
        // The body is filled before the connectivity and emptiness checks, so those checks only
        // decide whether it is sent.
        CreateMail data = new CreateMail();

        data.name = mSubjectEditText.getText().toString();
        data.info = mContentEditText.getText().toString();

        // With unified login enabled for the app event, the sender id is looked up for that
        // event's slug; otherwise the no-argument lookup is used.
        if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){
            data.from_person = User.getParticipantId(AppgradeApplication.getAppEventSlug());
        }else{
            data.from_person = User.getParticipantId();
        }

        data.parent = mParentMailId;

        // The type is fixed to "message" here whatever mMailType holds; mMailType only affects the
        // subject text.
        data.type = "message";

        // Boxes each id from the primitive array into the list the body expects, keeping the
        // picker's order, so {4, 9} becomes [4, 9].
        List<Long> personList = new ArrayList<>(mPersonsId.length);
        for (long personId : mPersonsId) {
            personList.add(personId);
        }

        data.person = personList;

        // Checks run in this order: no connection shows a dialog, then an empty subject or content
        // shows a toast. Only when both pass is the progress dialog shown and the request started,
        // and the dialog stays up until the broadcast receiver dismisses it.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (isEmptyMessage()) {
            showEmptyMessageError();
        } else {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.mail_send_loading), true);
            RequestsManager.sendMessage(data);
        }
    }

    @OnClick(R.id.mail_header_person_list)
    public void openParticipantList() {
        // Passes the current ids and names so the picker starts from the present selection; the
        // result comes back in onActivityResult under the same extra keys.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("PARTICIPANTS_ID", mPersonsId);
        intent.putExtra("PARTICIPANTS_NAME", mPersonsName);
        intent.putExtra("ENTITY_TYPE","message");

        startActivityForResult(intent, 102);
    }

    /**
     * Starts a new thread: no parent id, title or type is stored, so onCreate falls back to parent
     * 0 and to an empty title and type.
     */
    public static NewMessageFragment newInstance(long[] personId, String personName) {
        NewMessageFragment fragment = new NewMessageFragment();

        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, personId);
        args.putString(PERSON_NAME, personName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reply variant: a non-zero parentId makes the form a reply, title pre-fills the subject, and
     * a type of "match" replaces the subject with a fixed text.
     */
    public static NewMessageFragment newInstance(long[] personId, String personName, long parentId, String title, String type) {
        NewMessageFragment fragment = new NewMessageFragment();

        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, personId);
        args.putString(PERSON_NAME, personName);
        args.putLong(PARENT_ID, parentId);
        args.putString(TITLE, title);
        args.putString(TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate and before any view exists, so the fields are
        // ready when onCreateView configures the header and form.
        mPersonsId = getArguments().getLongArray(PERSON_ID);
        mPersonsName = getArguments().getString(PERSON_NAME);
        mParentMailId = getArguments().getLong(PARENT_ID);
        // A missing or empty title becomes an empty string, so the later setText in
        // addCardFormMail never receives null.
        mMailTitle = TextUtils.isEmpty(getArguments().getString(TITLE)) ? "" : getArguments().getString(TITLE);
        // An absent type key becomes an empty string, which matches no special case in
        // addCardFormMail.
        mMailType = getArguments().containsKey(TYPE) ? getArguments().getString(TYPE) : "";
        super.onCreate(savedInstanceState);
        // Registers for "send_mail_broadcast", the action that carries the outcome handled by
        // mSendMailBroadcastReceiver.
        registerResultReceiver(mSendMailBroadcastReceiver, "send_mail_broadcast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        ButterKnife.bind(this, view);

        // Order matters: the watchers are attached before addCardFormMail sets the subject text,
        // so that setText fires onTextChanged and the send button state reflects a pre-filled
        // subject at once.
        configureHeader();
        configureTextWatcher();
        addCardFormMail();

        return view;
    }

    private void configureTextWatcher() {
        onSubjectInputChange();
        onContentInputChange();
    }

    private void addCardFormMail() {
        mSubjectLabel.setText(ResourceManager.getString(R.string.mail_subject));
        mContentLabel.setText(ResourceManager.getString(R.string.mail_description));

        // A new thread puts focus on the subject. A reply greys out and disables the subject,
        // because it is inherited, and puts focus on the content.
        if (mParentMailId == 0) {
            mSubjectEditText.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        } else {
            mSubjectEditText.setEnabled(false);
            mSubjectLabel.setAlpha(0.7f);
            mContentEditText.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }
        mSubjectEditText.setHint(ResourceManager.getString(R.string.mail_subject_hint));
        mContentEditText.setHint(ResourceManager.getString(R.string.mail_description_hint));

        // Runs after the watchers exist, so a title of "Hi" with empty content triggers
        // setSendButtonEnabled and leaves the button disabled until content is typed.
        mSubjectEditText.setText(mMailTitle);
        // For type "match", the fixed resource text overwrites whatever title was set just above.
        if (mMailType.equals("match")) {
            mSubjectEditText.setText(ResourceManager.getString(R.string.mail_match_description));
        }

        sendButton.setText(ResourceManager.getString(R.string.mail_send_button));
    }

    private void configureHeader() {
        setHasOptionsMenu(true);
        mHeader.setBackgroundColor(AppgradeApplication.mainColor);

        mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.mail_recipient));
        mHeaderPersonListLabel.setTextColor(AppgradeApplication.mainTextColor);

        mHeaderPersonList.setText(mPersonsName);
        mHeaderPersonList.setTextColor(AppgradeApplication.mainTextColor);

        mHeaderAddPerson.setColorFilter(AppgradeApplication.mainTextColor);

        // The add-person icon is hidden whenever group messaging is disabled; otherwise it is
        // shown only for a new thread (parent 0).
        if(ResourceManager.getFlag("message_group_disable")){
            mHeaderAddPerson.setVisibility(View.GONE);
        } else{
            mHeaderAddPerson.setVisibility(mParentMailId == 0 ? View.VISIBLE : View.GONE);
        }

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_new_message));
    }

    private void showEmptyMessageError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send_empty), Toast.LENGTH_LONG).show();
    }

    private boolean isEmptyMessage() {
        // Same emptiness rule as setSendButtonEnabled, applied again as a check at send time.
        return TextUtils.isEmpty(mSubjectEditText.getText()) || TextUtils.isEmpty(mContentEditText.getText());
    }

    private void showNoConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
        alertDialogBuilder
                .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request code is not checked: any OK result carrying PARTICIPANTS_ID replaces the ids
        // and names and refreshes the header label.
        if (resultCode == Activity.RESULT_OK && intent.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = intent.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = intent.getExtras().getString("PARTICIPANTS_NAME");

            mHeaderPersonList.setText(mPersonsName);
        }
    }

    private void showNotSentError(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        builder.setTitle(ResourceManager.getString(R.string.mail_send_error_title));
        // Falls back to the generic error text when the broadcast gave no message or an empty one.
        builder.setMessage(TextUtils.isEmpty(errorMessage) ?
                ResourceManager.getString(R.string.mail_send_error_content) : errorMessage);
        builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, id) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    private void onSubjectInputChange() {
        mTextWatcherSubject = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mSubjectEditText.addTextChangedListener(mTextWatcherSubject);
    }

    private void onContentInputChange() {
        mTextWatcherContent = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mContentEditText.addTextChangedListener(mTextWatcherContent);
    }

    /**
     * Enabled only when both fields hold at least one character; whitespace counts as text, so
     * subject " " with content "x" enables the button.
     */
    private void setSendButtonEnabled() {
        sendButton.setEnabled(
                !mSubjectEditText.getText().toString().isEmpty()
                        &&
                        !mContentEditText.getText().toString().isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner and switches the window to resize mode while this form is shown, so the
        // keyboard shrinks the layout rather than covering the content field.
        getBaseActivity().setBannerBehavior(View.GONE);

        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        // Undoes onResume: hides the keyboard and returns the window to pan mode before the
        // fragment leaves the foreground.
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
