package com.quaralia.app.widget.chooseperson.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A department with its child departments and users; equal when the ouguid is.
 */
public class OUBean extends Selectable {
    public String ouguid;
    public String ouname;
    public List<OUBean> oulist = new ArrayList<>();
    public List<UserBean> userlist = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OUBean)) return false;
        return Objects.equals(ouguid, ((OUBean) o).ouguid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ouguid);
    }
}
