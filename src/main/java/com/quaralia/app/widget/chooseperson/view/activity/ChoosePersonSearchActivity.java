package com.quaralia.app.widget.chooseperson.view.activity;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * A page that only the route table names; it opens as a framework page with its navigation bar.
 */
public class ChoosePersonSearchActivity extends FrmBaseActivity {
}
