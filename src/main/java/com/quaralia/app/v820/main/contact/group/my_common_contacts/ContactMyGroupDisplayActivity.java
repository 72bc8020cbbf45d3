package com.quaralia.app.v820.main.contact.group.my_common_contacts;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * A page that only the route table names; it opens as a framework page with its navigation bar.
 */
public class ContactMyGroupDisplayActivity extends FrmBaseActivity {
}
