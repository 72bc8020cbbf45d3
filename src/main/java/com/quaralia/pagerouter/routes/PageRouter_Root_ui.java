package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the ui group classes under "frame", alongside any groups other roots already added.
 */
public class PageRouter_Root_ui implements IRouteRoot {

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        //region frameRoutes
        List<Class<? extends IRouteGroup>> frameRoutes = routes.get("frame");
        if (frameRoutes == null) {
            frameRoutes = new ArrayList<>();
        }
        frameRoutes.add(PageRouter_Group_ui_frame.class);
        routes.put("frame", frameRoutes);
        //endregion
    }
}
