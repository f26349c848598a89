/*
 * Plain holder whose type is preset, so every instance is serialised as a meeting_response without
 * the caller setting it.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for answering a meeting (parent = the meeting's id); field names match the JSON keys
 * sent.
 */
public class MeetingResponse {
    public String type = "meeting_response";
    public long parent;
    /** 1 confirmed, 2 declined, 3 cancelled by the organiser. */
    public int status;
    public long from_person;
}
