package com.quaralia.app.v820.main.contact.bean;

import java.util.List;

/**
 * One level of the organisation: its child departments and its people.
 */
public class OrganizationBean {
    private List<OulistBean> oulist;
    private List<UserlistBean> userlist;

    public List<OulistBean> getOulist() {
        return oulist;
    }

    public void setOulist(List<OulistBean> oulist) {
        this.oulist = oulist;
    }

    public List<UserlistBean> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<UserlistBean> userlist) {
        this.userlist = userlist;
    }

    public static class OulistBean {
        public String ouguid;
        public String ouname;
    }

    public static class UserlistBean {
        public String userguid;
        public String displayname;
        public String sequenceid;
        public String title;
        public String photourl;
    }
}
