/*
 * Holder of three private fields set through setters and never read back in code; id stays 0 until
 * setId is called.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body for updating a blacklist entry (id = server id); field names match the JSON keys.
 */
public class UpdateBlacklist {
    private long id;
    private String mode;
    private String link;

    public void setId(long id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
