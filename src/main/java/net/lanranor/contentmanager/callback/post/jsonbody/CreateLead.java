/*
 * Request holder that mirrors a Lead. set copies every field from the model in one pass, so a
 * caller creates the object, calls set and then sends it.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

import net.lanranor.model.Lead;

/**
 * Request body for creating or updating a lead; field names match the JSON keys sent. id is the
 * server id (0 for a new lead).
 */
public class CreateLead {
    public long id;
    public String credential_id;
    public String credential_type;
    public String scanned_info;
    public String job_title;
    public String company_name;
    public String type;
    public String name;
    public String info;
    public long person_id;
    public long from_person;
    public long team;
    public String phone;
    public String email;
    public String city;
    public String state;
    public String country;
    public long pub_date;

    /**
     * Overwrites every field, including those the lead leaves null, so values filled in by hand
     * before calling set are lost.
     */
    public void set(Lead lead) {
        // id takes the lead's getRalfId value rather than any local row id.
        id = lead.getRalfId();
        credential_id = lead.getCredentialId();
        credential_type = lead.getCredentialType();
        scanned_info = lead.getScannedInfo();
        job_title = lead.getJobTitle();
        company_name = lead.getCompanyName();
        type = lead.getType();
        name = lead.getName();
        info = lead.getInfo();
        person_id = lead.getPersonId();
        from_person = lead.getFromPerson();
        team = lead.getTeam();
        phone = lead.getPhone();
        email = lead.getEmail();
        city = lead.getCity();
        state = lead.getState();
        country = lead.getCountry();
        pub_date = lead.getPubDate();
    }
}
