package com.quaralia.app.view;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * A page that only the route table names; it opens as a framework page with its navigation bar.
 */
public class ChangeEnvironmentActivity extends FrmBaseActivity {
}
