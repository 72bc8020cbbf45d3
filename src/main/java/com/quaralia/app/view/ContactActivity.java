/*
 * Opens the contacts page with a tab extra and builds its single fragment from it: tab 1 routes to
 * the group fragment, and any other value gives the contact list, including a missing extra, which
 * defaults to 0.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import app.contact.fragment.ContactFragment;

/**
 * The contacts page; "tab" says which list it opens on (0 contacts, 1 groups).
 */
public class ContactActivity extends FrmFragmentActivity {

    public static void go(Context context, int tab) {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra("tab", tab);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return getIntent().getIntExtra("tab", 0) == 1
                ? (Fragment) PageRouter.getsInstance().build("/fragment/group").navigation()
                : ContactFragment.newInstance(0, null, null, true);
    }
}
