/*
 * Lets the user write a timeline post with an optional picture and sends it. A text-only post goes
 * straight to RequestsManager.postTimeline. A post with an image first calls
 * RequestsManager.uploadImage, and mUploadImageBroadcastReceiver then posts using the returned
 * image and thumbnail URLs. The timeline result arrives in mCreateEntryBroadcastReceiver, which
 * closes the progress dialog and either leaves the screen or shows an error. The chosen bitmap
 * (mImageChosen from ImagePickerFragment), the text view and mContext are shared by both paths.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.model.Entity;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class EntryPostFragment extends ImagePickerFragment {

    /**
     * Argument key that newInstance writes the Entity under and onCreate reads it back from.
     */
    private static final String CONTEXT = "context";
    /**
     * Owner tag passed to both showProgressDialog and dismissProgressDialog, so the dialog opened
     * on send is the one that gets closed; both calls must keep using this constant.
     */
    private static final String ENTRY_POST_DIALOG_OWNER = "ENTRY_POST_DIALOG_OWNER";

    @Bind(R.id.timeline_post_image_button)
    BorderlessButton mImageButton;
    @Bind(R.id.timeline_post_send_button)
    Button mSendButton;
    @Bind(R.id.timeline_post_content_text_view)
    TextView mContentTextView;
    @Bind(R.id.timeline_post_image_view)
    ImageView mImageView;

    /**
     * Entity read from the arguments in onCreate and forwarded with every postTimeline call, on
     * both the text-only path and the image path.
     */
    private Entity mContext;

    /**
     * Handles the "TIMELINE_POST_BROADCAST" result, which ends both the text-only path and the
     * upload-then-post path.
     */
    private BroadcastReceiver mCreateEntryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Short delay before closing the progress dialog and leaving the screen
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The key here is uppercase "SUCCESS", while the upload receiver reads lowercase
                // "success". A missing extra defaults to false and counts as a failure.
                boolean success = intent.getBooleanExtra("SUCCESS", false);
                // Closed in both branches, 600 ms after the broadcast arrives.
                getBaseActivity().dismissProgressDialog(ENTRY_POST_DIALOG_OWNER);
                if(success) {
                    // Leaves the screen only after a successful post; on failure the user stays
                    // with the text intact and can retry. The timeline reloads to show the post.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_entry"));
                    getFragmentManager().popBackStack();
                } else {
                    showPostError();
                }
            }, 600);
        }
    };

    /**
     * Handles "upload_image_broadcast", the first step of the image path. On success it chains
     * into postTimeline and leaves the progress dialog open for the timeline receiver to close. On
     * failure it closes the dialog here, because no post result will follow.
     */
    private BroadcastReceiver mUploadImageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                // Image uploaded: post the entry with the returned image and thumbnail
                String imageUrl = intent.getStringExtra("attachment_image");
                String thumb = intent.getStringExtra("attachment_thumbnail");
                // The text is read when the upload finishes, not when send was tapped.
                RequestsManager.postTimeline(mContentTextView.getText().toString(), imageUrl,
                        thumb, mContext);
            } else {
                getBaseActivity().dismissProgressDialog(ENTRY_POST_DIALOG_OWNER);
                showPostError();
            }
        }
    };

    @OnClick(R.id.timeline_post_image_button)
    public void imageOnClickListener() {
        showChooser();
    }

    /**
     * Connectivity is checked before emptiness, so a user who is offline with an empty post sees
     * the connection dialog, not the empty-post message.
     */
    @OnClick(R.id.timeline_post_send_button)
    public void sendOnClickListener() {
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (isEmpty()) {
            showEmptyError();
        } else {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.timeline_send_post), ENTRY_POST_DIALOG_OWNER);
            if (mImageChosen == null) {
                // Passes empty image and thumbnail URLs when no picture was chosen.
                RequestsManager.postTimeline(mContentTextView.getText().toString(), "", "", mContext);
            } else {
                // Only the upload starts here; the post itself is sent by
                // mUploadImageBroadcastReceiver once the upload reports success.
                RequestsManager.uploadImage(mImageChosen);
            }
        }
    }

    /**
     * The Entity goes into the arguments Bundle so that onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static EntryPostFragment newInstance(Entity context) {
        EntryPostFragment fragment = new EntryPostFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONTEXT, context);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null.
        mContext = getArguments().getParcelable(CONTEXT);
        // These action names must match the ones under which the post and upload results are
        // broadcast, or the progress dialog is never closed.
        registerResultReceiver(mCreateEntryBroadcastReceiver, "TIMELINE_POST_BROADCAST");
        registerResultReceiver(mUploadImageBroadcastReceiver, "upload_image_broadcast");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_post, container, false);
        ButterKnife.bind(this, view);
        KeyboardResources.showKeyboard(getActivity());
        mImageButton.setText(ResourceManager.getString(R.string.timeline_add_photo));
        mSendButton.setText(ResourceManager.getString(R.string.timeline_post_action));
        mContentTextView.setHint(ResourceManager.getString(R.string.timeline_send_hint));
        mContentTextView.requestFocus();
        return view;
    }

    /**
     * Counts as empty only when there is no text and also no image, so a post with just a picture
     * is allowed. Example: "" with an image gives false.
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(mContentTextView.getText().toString()) && mImageChosen == null;
    }

    private void showPostError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.timeline_send_error_title));
        builder.setMessage(ResourceManager.getString(R.string.timeline_send_error_content));
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.timeline_got_it),
                (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    @Override
    protected void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title));
        builder.setMessage(ResourceManager.getString(R.string.timeline_send_no_connection));
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.timeline_got_it),
                (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    private void showEmptyError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.timeline_send_empty),
                1).show();
    }


    @Override
    protected void configImageChosen(Bitmap imageChosen) {
        // Shows a preview of the picked bitmap. The bitmap itself is kept in mImageChosen, which
        // decides which path sendOnClickListener takes.
        mImageView.setImageBitmap(imageChosen);
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Hides the keyboard that onCreateView opened.
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

}
