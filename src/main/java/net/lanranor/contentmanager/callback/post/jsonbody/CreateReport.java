/*
 * Plain holder with no logic; unlike the other bodies, its link is a number rather than a string.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for reporting content; field names match the JSON keys sent.
 */
public class CreateReport {
    public String info;
    public String mode;
    public long link;
    public String user;
    public long from_person;
}
