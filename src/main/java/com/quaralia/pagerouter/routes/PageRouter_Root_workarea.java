/*
 * Registers three workarea route-group classes under the group names "activity", "fragment" and
 * "frame". Each class is appended to the list the map already holds for that name, so classes
 * listed there earlier are kept.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageRouter_Root_workarea implements IRouteRoot {

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        //region activityRoutes
        List<Class<? extends IRouteGroup>> activityRoutes = routes.get("activity");
        // A missing or null value gets a fresh list, which the put below stores. Calling loadInto
        // twice appends the class twice.
        if (activityRoutes == null) {
            activityRoutes = new ArrayList<>();
        }
        activityRoutes.add(PageRouter_Group_workarea_activity.class);
        routes.put("activity", activityRoutes);
        //endregion

        //region fragmentRoutes
        List<Class<? extends IRouteGroup>> fragmentRoutes = routes.get("fragment");
        if (fragmentRoutes == null) {
            fragmentRoutes = new ArrayList<>();
        }
        fragmentRoutes.add(PageRouter_Group_workarea_fragment.class);
        routes.put("fragment", fragmentRoutes);
        //endregion

        //region frameRoutes
        List<Class<? extends IRouteGroup>> frameRoutes = routes.get("frame");
        if (frameRoutes == null) {
            frameRoutes = new ArrayList<>();
        }
        frameRoutes.add(PageRouter_Group_workarea_frame.class);
        routes.put("frame", frameRoutes);
        //endregion
    }
}
