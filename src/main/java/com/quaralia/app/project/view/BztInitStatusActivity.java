/*
 * Replaces the base init-status screen's login step: it routes to the account login page with an
 * update check requested, then finishes itself.
 */
package com.quaralia.app.project.view;

import com.quaralia.app.view.InitStatusActivity;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

@Route(path = "/activity/initstatus")
public class BztInitStatusActivity extends InitStatusActivity {

    @Override
    public void goLogin() {
        PageRouter.getsInstance().build("/activity/loginaccount/new").withBoolean("needCheckUpdate", true).navigation();
        finish();
    }

}
