package com.quaralia.app.v820.main.contact.group.my_common_contacts;

import com.quaralia.app.v820.main.contact.bean.ContactData;

/**
 * Presenter of the page that shows the members of one of the user's groups.
 */
public class ContactMyGroupDisplayPresenter {

    /**
     * Puts a fresh answer for a group into the group's kept data, so that the views holding the
     * kept object show the answer.
     */
    public static final class ContactDataMerger {
        private ContactDataMerger() {
        }

        /** copies what [result] gives (its name and its users) into [target] */
        public static void merge(ContactData target, ContactData result) {
            if (target == null || result == null) {
                return;
            }
            if (result.getGroupname() != null) {
                target.setGroupname(result.getGroupname());
            }
            if (result.getUserlist() != null) {
                target.setUserlist(result.getUserlist());
            }
        }
    }
}
