package com.quaralia.app.v820.main.contact.bean;

import java.util.List;

/**
 * One dimension of the address book (a way of grouping the organisation) with its top
 * departments.
 */
public class DimensionBean {
    private String dimensionguid;
    private String title;
    private List<ouList> oulists;

    public String getDimensiongguid() {
        return dimensionguid;
    }

    public String getTitle() {
        return title;
    }

    public List<ouList> getOulists() {
        return oulists;
    }

    /** a department of the dimension */
    public static class ouList {
        private String ouguid;
        private String ouname;

        public String getOuguid() {
            return ouguid;
        }

        public String getOuname() {
            return ouname;
        }
    }
}
