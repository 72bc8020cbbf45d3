package com.quaralia.pagerouter.routes;

import com.quaralia.app.project.byt.view.BytMainActivity;
import com.quaralia.app.project.view.BztEditPasswordActivity;
import com.quaralia.app.project.view.BztGuideActivity;
import com.quaralia.app.project.view.BztInitStatusActivity;
import com.quaralia.app.project.view.BztLoginActivity;
import com.quaralia.app.project.view.BztVerificationCodeActivity;
import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.workarea.bzt.features.alipayface.BztAlipayFaceActivity;
import com.quaralia.workarea.bzt.features.zaojia.BztEcWebActivity;

import java.util.Map;

/**
 * Route table for the "activity" group of the work area (registered by PageRouter_Root_workarea):
 * the pages that carry an @Route activity path.
 */
public class PageRouter_Group_workarea_activity implements IRouteGroup {

    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        atlas.put("/activity/bytmainActivity", RouteMeta.build(RouteType.ACTIVITY, BytMainActivity.class, "/activity/bytmainActivity", "activity"));
        atlas.put("/activity/bztNewLogin", RouteMeta.build(RouteType.ACTIVITY, BztLoginActivity.class, "/activity/bztNewLogin", "activity"));
        // the guide's and the retry page's login ("/activity/loginaccount/new"): PageRouter cuts the last "/new",
        // so this key keeps the path apart from the app-wide "/activity/loginaccount"
        atlas.put("/activity/loginaccount/new/new", RouteMeta.build(RouteType.ACTIVITY, BztLoginActivity.class, "/activity/loginaccount/new", "activity"));
        atlas.put("/activity/setPassword", RouteMeta.build(RouteType.ACTIVITY, com.quaralia.app.v820.main.set_password.SetPasswordActivity.class, "/activity/setPassword", "activity"));
        atlas.put("/activity/verificationCode", RouteMeta.build(RouteType.ACTIVITY, BztVerificationCodeActivity.class, "/activity/verificationCode", "activity"));
        atlas.put("/activity/editPassword", RouteMeta.build(RouteType.ACTIVITY, BztEditPasswordActivity.class, "/activity/editPassword", "activity"));
        atlas.put("/activity/guideActivity/new", RouteMeta.build(RouteType.ACTIVITY, BztGuideActivity.class, "/activity/guideActivity/new", "activity"));
        atlas.put("/activity/initstatus", RouteMeta.build(RouteType.ACTIVITY, BztInitStatusActivity.class, "/activity/initstatus", "activity"));
        // the work area's About page (BztAboutActivity extends AboutActivity) replaces the app's, as its guide replaces "/activity/guideActivity"
        atlas.put("/activity/aboutActivity", RouteMeta.build(RouteType.ACTIVITY, com.quaralia.app.project.view.BztAboutActivity.class, "/activity/aboutActivity", "activity"));
        atlas.put("/activity/bztecweb", RouteMeta.build(RouteType.ACTIVITY, BztEcWebActivity.class, "/activity/bztecweb", "activity"));
        atlas.put("/activity/alipayface", RouteMeta.build(RouteType.ACTIVITY, BztAlipayFaceActivity.class, "/activity/alipayface", "activity"));
    }
}
