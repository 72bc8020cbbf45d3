package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import java.util.Map;

import app.ejs.page.HomeFragment;

/**
 * Route table for the "fragment" group of the app shell (registered by AppRouteRoot).
 */
public class PageRouter_Group_app_fragment implements IRouteGroup {

    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        atlas.put("/fragment/home", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/fragment/home", "fragment"));
    }
}
