/*
 * A block entry stored under the "blacklist" entity name and synced like the other device-created
 * elements. Besides mode and link it keeps a fromPerson id.
 */
package net.lanranor.model;

/**
 * An element (mostly a person) the user has blocked: mode and link name it.
 */
public class Blacklist extends AsyncEntity {

    public static final String ENTITY = "blacklist";

    /**
     * mode, link and fromPerson are not written to a Parcel, because this class inherits
     * writeToParcel unchanged from AsyncEntity.
     */
    private String mode;
    private String link;
    private long fromPerson;

    public Blacklist() {
        super(ENTITY);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getFromPerson() {
        return fromPerson;
    }

    public void setFromPerson(long fromPerson) {
        this.fromPerson = fromPerson;
    }
}
