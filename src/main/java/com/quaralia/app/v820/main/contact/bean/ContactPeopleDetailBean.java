package com.quaralia.app.v820.main.contact.bean;

/**
 * The details of one person of the address book.
 */
public class ContactPeopleDetailBean {
    private String userguid;
    private String sequenceid;
    private String displayname;
    private String title;
    private String photourl;
    private String remark;
    /** the department the person is shown under, when they belong to several */
    private String currentsecondou;

    public String getUserguid() {
        return userguid;
    }

    public String getSequenceid() {
        return sequenceid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getRemark() {
        return remark;
    }

    public String getCurrentsecondou() {
        return currentsecondou;
    }
}
