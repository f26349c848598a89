/*
 * Member returned after a team add; only id is read locally.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

public class NewTeamMember {
    public int id;
    public String name;
    public String type;
    public String email;
}
