/*
 * Server reply about a user: id, email, name, an error code, hash fields spelled both passHash and
 * pass_hash, and a RawPerson.
 */
package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

public class UserResponse {

    public String id;
    public String email;
    public String name;

    public String errorCode;

    public String passHash;

    public String pass_hash;

    public RawPerson person;

}
