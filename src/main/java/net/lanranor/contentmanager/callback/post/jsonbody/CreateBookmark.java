/*
 * Plain field holder with no logic; value, from_person and pub_date are primitives, so an unset
 * one holds 0 rather than null.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for creating a bookmark (like, comment, favorite, rating...); field names match the
 * JSON keys sent.
 */
public class CreateBookmark {
    public String name;
    public String info;
    public String type;
    public String mode;
    public String link;
    public long value;
    public long from_person;
    public long pub_date;
}
