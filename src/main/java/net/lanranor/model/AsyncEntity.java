/*
 * Adds the sync state of device-created elements to Entity: the server's ralf id, an active flag
 * and whether the row has been synced. These travel through a Parcel after the base fields.
 */
package net.lanranor.model;

import android.os.Parcel;

/**
 * An element the user creates on the device (bookmark, lead, blacklist entry) that may not be on
 * the server yet: its id is the local row id, its ralf id the server's (0 until synced).
 */
public abstract class AsyncEntity extends Entity {

    private long ralfId;
    private int active;
    private boolean synced;

    public AsyncEntity(String entityName) {
        super(entityName);
    }

    /**
     * Reads ralfId, active and synced right after the base fields, in the order writeToParcel
     * writes them. Changing one order without the other shifts every later value.
     */
    protected AsyncEntity(Parcel in) {
        super(in);
        ralfId = in.readLong();
        active = in.readInt();
        synced = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(ralfId);
        dest.writeInt(active);
        // The boolean travels as one byte, 1 for synced and 0 otherwise, and any non-zero byte
        // reads back as true.
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    public long getRalfId() {
        return ralfId;
    }

    public void setRalfId(long ralfId) {
        this.ralfId = ralfId;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
