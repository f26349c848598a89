/*
 * Pairs a lead id with the whole upload answer, so the thumbnail urls travel along with the image
 * urls.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;

/**
 * Request body linking uploaded images to a lead (id = server id).
 */
public class UpdateImageLead {
    public long id;
    public CreateAttachment attachment;
}
