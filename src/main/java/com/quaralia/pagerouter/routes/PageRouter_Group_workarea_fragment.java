/*
 * Adds five work-area fragment routes to the atlas under the fragment group.
 * PageRouter_Group_app_fragment fills the same group with /fragment/home, and the keys of the two
 * tables do not overlap. Every entry here is a plain FRAGMENT route whose key equals its recorded
 * path.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.workarea.bzt.features.mainfragment.BztMessageFragment;
import com.quaralia.workarea.bzt.features.mainfragment.BztMineFragment;
import com.quaralia.workarea.bzt.features.mainfragment.BztModuleFragment;
import com.quaralia.workarea.bzt.features.mainfragment.BztRegionFragment;
import com.quaralia.workarea.bzt.features.mainfragment.BztServiceFragment;

import java.util.Map;

/**
 * Route table for the "fragment" group of the work area: the home module and the web tabs.
 */
public class PageRouter_Group_workarea_fragment implements IRouteGroup {

    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        // put replaces any earlier value, so whichever fragment table writes a key last owns that
        // path in the shared atlas.
        atlas.put("/fragment/bztmodule", RouteMeta.build(RouteType.FRAGMENT, BztModuleFragment.class, "/fragment/bztmodule", "fragment"));
        atlas.put("/fragment/region", RouteMeta.build(RouteType.FRAGMENT, BztRegionFragment.class, "/fragment/region", "fragment"));
        atlas.put("/fragment/message", RouteMeta.build(RouteType.FRAGMENT, BztMessageFragment.class, "/fragment/message", "fragment"));
        atlas.put("/fragment/mine", RouteMeta.build(RouteType.FRAGMENT, BztMineFragment.class, "/fragment/mine", "fragment"));
        atlas.put("/fragment/service", RouteMeta.build(RouteType.FRAGMENT, BztServiceFragment.class, "/fragment/service", "fragment"));
    }
}
