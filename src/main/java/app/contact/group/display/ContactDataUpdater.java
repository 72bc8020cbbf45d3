package app.contact.group.display;

import com.quaralia.app.v820.main.contact.bean.ContactData;
import com.quaralia.app.v820.main.contact.group.my_common_contacts.ContactMyGroupDisplayPresenter$ContactDataMerger;

import io.reactivex.functions.Function;

public final class ContactDataUpdater implements Function {
    public final ContactData contactData;

    public ContactDataUpdater(ContactData contactData) {
        this.contactData = contactData;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        ContactData contactData = this.contactData;
        // 用查询结果更新contactData后返回
        ContactMyGroupDisplayPresenter$ContactDataMerger.merge(contactData, (ContactData) obj);
        // Returns the held instance rather than obj, so every call yields the same object once the
        // merge has run on it.
        return contactData;
    }
}
