package com.quaralia.app.widget.chooseperson.bean;

import java.util.Objects;

/**
 * A person to choose; two beans are the same person when their userguid is equal.
 */
public class UserBean extends Selectable {
    public String userguid;
    public String objectguid;
    public String sequenceid;
    public String displayname;
    public String ouname;
    public String photourl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserBean)) return false;
        return Objects.equals(userguid, ((UserBean) o).userguid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userguid);
    }
}
