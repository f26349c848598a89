/*
 * Retrofit callback for an attachment upload. On success it takes the first image url of the
 * answer and records it as the one attachment of the local lead row. Failure does nothing.
 */
package net.lanranor.contentmanager.callback.post;

import android.graphics.Bitmap;

import java.util.Collections;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a lead photo upload: the lead's attachment becomes the uploaded image, synced.
 */
public class LeadImageCallback implements Callback<CreateAttachment> {

    private RequestParams mParams;
    private Long mEntityId;
    private Bitmap mBitmap;

    public LeadImageCallback(RequestParams params, Long entityId, Bitmap bitmap) {
        mParams = params;
        mEntityId = entityId;
        mBitmap = bitmap;
    }

    @Override
    public void success(CreateAttachment attachment, Response response) {
        String image = UploadLeadImageCallback.firstUrl(attachment);
        // If the answer has no image url, or the callback was built without an entity id, the
        // database is left as it is. firstUrl already covers a null answer and an empty list.
        if (image != null && mEntityId != null) {
            AppgradeDatabase.getInstance().createAttachments("lead", mEntityId, Collections.singletonList(image), true);
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
