/*
 * Plain holder of five strings with no logic; any field left unset stays null.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for the app feedback form; field names match the JSON keys sent.
 */
public class CreateFeedback {
    public String user;
    public String user_name;
    public String user_email;
    public String name;
    public String info;
}
