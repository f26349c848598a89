/*
 * Two plain strings with no logic, both null until filled from a response body.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

/**
 * Error body of mail requests: errorCode and a message that can be shown to the user.
 */
public class MailResponse {
    public String errorCode;
    public String message;
}
