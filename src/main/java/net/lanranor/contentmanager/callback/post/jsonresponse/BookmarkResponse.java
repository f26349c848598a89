/*
 * Error body that CreateBookmarkSyncCallback parses to read an error code.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

public class BookmarkResponse {
    public String errorCode;
}
