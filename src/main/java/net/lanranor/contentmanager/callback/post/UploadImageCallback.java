/*
 * Retrofit callback for a timeline image upload that turns the answer into one local broadcast.
 * success is true only when the answer holds at least one image url. In that case the first image
 * url and the first thumbnail url go along as extras.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to an image upload for a timeline post: "upload_image_broadcast" with "success" and the
 * urls of the image and its thumbnail.
 */
public class UploadImageCallback implements Callback<CreateAttachment> {

    public static final String UPLOAD_IMAGE_BROADCAST = "upload_image_broadcast";

    private Bitmap mBitmap;

    public UploadImageCallback(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void success(CreateAttachment attachment, Response response) {
        // A null answer, a missing image list or an empty one all count as failure, even though
        // the request itself succeeded.
        boolean hasImage = attachment != null && attachment.image != null && !attachment.image.isEmpty();
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra("success", hasImage);
        if (hasImage) {
            intent.putExtra("attachment_image", attachment.image.get(0));
            boolean hasThumbnail = attachment.thumbnail != null && !attachment.thumbnail.isEmpty();
            // If there is no thumbnail, the full image url is sent in its place, so receivers
            // always find attachment_thumbnail when success is true.
            intent.putExtra("attachment_thumbnail", hasThumbnail ? attachment.thumbnail.get(0) : attachment.image.get(0));
        }
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void failure(RetrofitError error) {
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra("success", false);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
