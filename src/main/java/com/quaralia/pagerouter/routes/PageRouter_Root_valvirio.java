/*
 * Appends this module's activity and fragment group classes to the shared index, so one group name
 * can list tables from several modules. The two groups are handled in the same way, each
 * independently of the other.
 */
package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the valvirio group classes under "activity" and "fragment", alongside any groups
 * other roots already added.
 */
public class PageRouter_Root_valvirio implements IRouteRoot {

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        //region activityRoutes
        List<Class<? extends IRouteGroup>> activityRoutes = routes.get("activity");
        // A missing list is created here, while a list left by another root is extended rather
        // than replaced. For example, after the ui root ran, only "activity" and "fragment" get
        // new lists and "frame" is left untouched.
        if (activityRoutes == null) {
            activityRoutes = new ArrayList<>();
        }
        activityRoutes.add(PageRouter_Group_valvirio_activity.class);
        // Putting the list back is needed when it is new; for an existing list it stores the same
        // object again. Calling loadInto twice adds the class twice.
        routes.put("activity", activityRoutes);
        //endregion

        //region fragmentRoutes
        List<Class<? extends IRouteGroup>> fragmentRoutes = routes.get("fragment");
        if (fragmentRoutes == null) {
            fragmentRoutes = new ArrayList<>();
        }
        fragmentRoutes.add(PageRouter_Group_valvirio_fragment.class);
        routes.put("fragment", fragmentRoutes);
        //endregion
    }
}
