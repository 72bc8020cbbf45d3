/*
 * Fills the frame group's part of the route atlas with three activity routes, each keyed by the
 * same path that the entry records.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.ui.component.scan.custom.CustomCaptureActivity;
import com.quaralia.ui.component.scan.custom.CustomMutilCaptureActivity;
import com.quaralia.ui.component.scan.middleware.CaptureHolderActivity;

import java.util.Map;

/**
 * Route table for the "frame" group of the ui module: the scan pages.
 */
public class PageRouter_Group_ui_frame implements IRouteGroup {

    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        // Each key equals the path passed to build, so a lookup by path finds an entry whose own
        // path matches. Map.put keeps the last value, so another table writing the same key into
        // this atlas would replace the entry.
        atlas.put("/frame/scan", RouteMeta.build(RouteType.ACTIVITY, CaptureHolderActivity.class, "/frame/scan", "frame"));
        atlas.put("/frame/customsinglescan", RouteMeta.build(RouteType.ACTIVITY, CustomCaptureActivity.class, "/frame/customsinglescan", "frame"));
        atlas.put("/frame/custommultiscan", RouteMeta.build(RouteType.ACTIVITY, CustomMutilCaptureActivity.class, "/frame/custommultiscan", "frame"));
    }
}
