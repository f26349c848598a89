/*
 * Plain bean of id and status; UpdateStatusQuestionCallback reads both back through the getters to
 * update the matching local question rows.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Request body for moderating a question: its id and new status (2 approved).
 */
public class UpdateQuestion {
    private long id;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
