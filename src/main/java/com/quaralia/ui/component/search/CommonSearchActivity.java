package com.quaralia.ui.component.search;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The framework's common search page. Pages opened inside it (e.g. the contact lists) see it as
 * their host and mark what they open from there as coming from the search page.
 */
public class CommonSearchActivity extends FrmBaseActivity {
}
