package com.quaralia.pagerouter.funcs;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers the valvirio function table under "func", alongside any groups other roots already
 * added.
 */
public class PageRouter_Root_valvirio implements IRouteRoot {

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        //region funcRoutes
        List<Class<? extends IRouteGroup>> funcRoutes = routes.get("func");
        if (funcRoutes == null) {
            funcRoutes = new ArrayList<>();
        }
        funcRoutes.add(PageRouter_Group_valvirio_func.class);
        routes.put("func", funcRoutes);
        //endregion
    }
}
