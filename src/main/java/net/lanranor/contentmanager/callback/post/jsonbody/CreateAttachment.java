/*
 * Plain holder of two url lists. The upload callbacks read only the first element of each, and
 * either list may be null or empty.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.ArrayList;

/**
 * Image and thumbnail urls: sent with a timeline entry, and the answer of the image uploads.
 */
public class CreateAttachment {
    public ArrayList<String> image;
    public ArrayList<String> thumbnail;
}
