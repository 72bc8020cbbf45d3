package com.quaralia.app.v820.main.contact.group.my_common_contacts;

import com.quaralia.app.v820.main.contact.bean.ContactData;

/**
 * The members shown for one of the user's groups.
 */
public class ContactMyGroupDisplayPresenter {

    /** Brings the shown group data up to a new query result. */
    public static class ContactDataMerger {

        /** Takes result's group name and members into contactData. */
        public static void merge(ContactData contactData, ContactData result) {
            contactData.setGroupname(result.getGroupname());
            contactData.setUserlist(result.getUserlist());
        }
    }
}
