/*
 * Retrofit callback for a lead image upload. On success the first image url is stored as the local
 * lead's attachment. If the lead already has a server id, a second request then links the whole
 * upload answer to that server lead. Failures of both requests are ignored. firstUrl is shared
 * with the other upload callbacks.
 */
package net.lanranor.contentmanager.callback.post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answer to a lead image upload: the local lead (entityId) keeps the uploaded image as a synced
 * attachment, and the server's lead (ralfId) is linked to it.
 */
public class UploadLeadImageCallback implements Callback<CreateAttachment> {

    private RequestParams mParams;
    /**
     * Server id of the lead; 0 means the lead is not on the server yet, so no link request is
     * made.
     */
    private long mRalfId;
    private long mEntityId;

    public UploadLeadImageCallback(RequestParams params, long ralfId, long entityId) {
        mParams = params;
        mRalfId = ralfId;
        mEntityId = entityId;
    }

    @Override
    public void success(CreateAttachment attachment, Response response) {
        String image = firstUrl(attachment);
        if (image == null) {
            return;
        }
        AppgradeDatabase.getInstance().createAttachments("lead", mEntityId, Collections.singletonList(image), true);

        if (mRalfId != 0) {
            UpdateImageLead updateImageLead = new UpdateImageLead();
            updateImageLead.id = mRalfId;
            // The whole answer is sent, thumbnails included, even though only the first image was
            // stored locally.
            updateImageLead.attachment = attachment;
            List<UpdateImageLead> body = new ArrayList<>();
            body.add(updateImageLead);
            mParams.request.updateLeadAttachments(mParams.userId, body, mParams.source, new Callback<List<Long>>() {
                @Override
                public void success(List<Long> ids, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }

    /**
     * The first image url of an upload answer, or null.
     */
    static String firstUrl(CreateAttachment attachment) {
        // Returns null for a null answer, a null image list or an empty one, so callers only check
        // for null. Otherwise the first url is returned: [a, b] gives a.
        if (attachment == null || attachment.image == null || attachment.image.isEmpty()) {
            return null;
        }
        return attachment.image.get(0);
    }
}
