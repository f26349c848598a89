/*
 * Holder of three private strings filled through setters. There are no getters, so nothing in the
 * code reads them back; only serialisation of the object carries them out.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Request body for blacklisting an entity (e.g. a person); field names match the JSON keys sent.
 */
public class CreateBlacklist {
    private String type;
    private String mode;
    private String link;

    public void setType(String type) {
        this.type = type;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
