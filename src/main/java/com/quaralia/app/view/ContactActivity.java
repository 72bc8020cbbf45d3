package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The contacts page; "tab" says which list it opens on (0 contacts, 1 groups).
 */
public class ContactActivity extends FrmBaseActivity {

    public static void go(Context context, int tab) {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra("tab", tab);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
