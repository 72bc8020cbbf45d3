package com.quaralia.app.widget.chooseperson.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A custom group with its members.
 */
public class GroupBean implements Serializable {
    public String groupguid;
    public String groupname;
    public List<GroupUserBean> groupUsers;
}
