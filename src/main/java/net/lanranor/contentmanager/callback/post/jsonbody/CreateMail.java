/*
 * Plain holder of a mail request. Unset primitive fields stay 0, and person stays null until a
 * list of recipient ids is assigned.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.List;

/**
 * Request body for a meeting, appointment or message; field names match the JSON keys sent. Times
 * in epoch seconds; person holds the recipients' ids.
 */
public class CreateMail {
    public String name;
    public String local;
    public String info;
    public String type;
    public long start_time;
    public long end_time;
    public long from_person;
    public long parent;
    public List<Long> person;
    public int status;
}
