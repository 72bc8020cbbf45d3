package com.quaralia.app.widget.chooseperson.bean;

import java.util.Objects;

/**
 * A chat group; one without groupid is an unnamed discussion group.
 */
public class ChatGroupBean extends Selectable {
    public String groupid;
    public String groupname;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatGroupBean)) return false;
        ChatGroupBean that = (ChatGroupBean) o;
        return Objects.equals(groupid, that.groupid) && Objects.equals(groupname, that.groupname);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupid, groupname);
    }
}
