/*
 * Plain holder with no logic; a status that is never set stays 0, so the question is sent in the
 * waiting state.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for a question to a session; field names match the JSON keys sent. status 2 is
 * approved, 0 waits for moderation.
 */
public class CreateQuestion {
    public String info;
    public String mode;
    public String link;
    public long pub_date;
    public long from_person;
    public int status;
}
