package com.quaralia.app.v820.main.contact.organizational;

import androidx.fragment.app.Fragment;

import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import app.contact.fragment.ContactFragment;

/**
 * The departments and people of one unit ("ouGuid", under the title "title").
 */
public class NextDepartmentActivity extends FrmFragmentActivity {
    @Override
    protected Fragment createFragment() {
        setTitle(getIntent().getStringExtra("title"));
        return ContactFragment.newInstance(0, getIntent().getStringExtra("ouGuid"), getIntent().getStringExtra("title"), true);
    }
}
