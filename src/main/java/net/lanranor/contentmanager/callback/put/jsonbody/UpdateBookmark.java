/*
 * Plain holder with no logic that starts with an id; unset numbers stay 0 and unset strings stay
 * null.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body for updating a bookmark (id = server id); field names match the JSON keys sent.
 */
public class UpdateBookmark {
    public long id;
    public String name;
    public String info;
    public String type;
    public String mode;
    public String link;
    public long value;
    public long pub_date;
}
