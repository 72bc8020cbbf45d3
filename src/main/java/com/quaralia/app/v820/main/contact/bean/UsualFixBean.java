package com.quaralia.app.v820.main.contact.bean;

/**
 * A person in the user's frequent (starred) contacts.
 */
public class UsualFixBean {
    private String userguid;
    private String displayname;
    private String sequenceid;
    private String mobile;

    public String getUserguid() {
        return userguid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getSequenceid() {
        return sequenceid;
    }

    public String getMobile() {
        return mobile;
    }
}
