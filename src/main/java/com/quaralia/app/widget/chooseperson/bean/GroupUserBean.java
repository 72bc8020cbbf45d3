package com.quaralia.app.widget.chooseperson.bean;

/**
 * A member of a custom group; objectguid is the member's user guid.
 */
public class GroupUserBean extends Selectable {
    public String objectguid;
    public String sequenceid;
    public String displayname;
    public String photourl;

    public UserBean convert2UserBean() {
        UserBean user = new UserBean();
        user.userguid = objectguid;
        user.objectguid = objectguid;
        user.sequenceid = sequenceid;
        user.displayname = displayname;
        user.photourl = photourl;
        user.canSelect = canSelect;
        user.selected = selected;
        return user;
    }
}
