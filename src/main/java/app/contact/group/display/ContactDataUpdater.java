package app.contact.group.display;

import com.quaralia.app.v820.main.contact.bean.ContactData;
import com.quaralia.app.v820.main.contact.group.my_common_contacts.ContactMyGroupDisplayPresenter;

import io.reactivex.functions.Function;

public final class ContactDataUpdater implements Function {
    public final ContactData contactData;

    public ContactDataUpdater(ContactData contactData) {
        this.contactData = contactData;
    }

    @Override
    public final Object apply(Object queried) throws Exception {
        // 用查询结果更新contactData后返回
        ContactMyGroupDisplayPresenter.ContactDataMerger.merge(contactData, (ContactData) queried);
        // Returns the held instance rather than queried, so every call yields the same object once the
        // merge has run on it.
        return contactData;
    }
}
