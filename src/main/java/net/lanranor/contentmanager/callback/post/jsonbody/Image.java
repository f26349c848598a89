/*
 * Three plain fields with no logic; height and width default to 0 and crop to false when unset.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Size the upload server crops an image to.
 */
public class Image {
    public int height;
    public int width;
    public boolean crop;
}
