package com.quaralia.app.v820.main.contact.group.my_group;

import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

/**
 * The user's groups, each with its members.
 */
public class ContactMyGroupActivity extends FrmFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return (Fragment) PageRouter.getsInstance().build("/fragment/group").navigation();
    }
}
