package com.quaralia.app.view;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Edits the cards of one portal ("portalguid") of a tab ("tabguid"); the opening fragment hears
 * the result under its request code.
 */
public class EditCardActivity extends FrmBaseActivity {

    public static void start(Fragment fragment, String portalguid, String tabGuid, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), EditCardActivity.class);
        intent.putExtra("portalguid", portalguid);
        intent.putExtra("tabguid", tabGuid);
        fragment.startActivityForResult(intent, requestCode);
    }
}
