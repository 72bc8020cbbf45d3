package com.quaralia.app.v820.main.contact.group.my_group;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * A page that only the route table names; it opens as a framework page with its navigation bar.
 */
public class ContactMyGroupActivity extends FrmBaseActivity {
}
