/*
 * Request body for creating a timeline entry; CreateEntryCallback copies every field except
 * premium into the stored entry.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class CreateEntry {
    public String name;
    public String mode;
    public String link;
    public String type;
    public String info;
    public long premium;
    public long from_person;
    public String context;
    public long context_id;
    public CreateAttachment attachment;
}
