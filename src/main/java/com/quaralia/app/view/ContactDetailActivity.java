/*
 * Starts the details page with the person's userguid as an extra, adding FLAG_ACTIVITY_NEW_TASK
 * when the caller is not an activity, since a new task is required then.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The details page of one person, named by "userguid".
 */
public class ContactDetailActivity extends FrmBaseActivity {

    public static void go(Context context, String userguid) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userguid);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
