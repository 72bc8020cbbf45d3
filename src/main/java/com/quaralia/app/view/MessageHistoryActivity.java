package com.quaralia.app.view;

import androidx.fragment.app.Fragment;

import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import app.contact.fragment.MessageHistoryTypeFragment;

/**
 * The history of one message type ("typeid", under the title "title").
 */
public class MessageHistoryActivity extends FrmFragmentActivity {
    @Override
    protected Fragment createFragment() {
        setTitle(getIntent().getStringExtra("title"));
        return MessageHistoryTypeFragment.newInstance(-1, getIntent().getStringExtra("title"), getIntent().getStringExtra("typeid"));
    }
}
