/*
 * Two Image sizes with no logic; either stays null until assigned.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * The "types" part of an image upload: the sizes of the image and of its thumbnail.
 */
public class UploadImageBody {
    public Image image;
    public Image thumbnail;
}
