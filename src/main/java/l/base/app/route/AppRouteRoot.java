package l.base.app.route;

import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;
import com.quaralia.pagerouter.routes.PageRouter_Group_app_fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app shell's own route root, handed to PageRouter.init: registers the shell's group tables
 * alongside the module roots that PageRouter loads by name.
 */
public class AppRouteRoot implements IRouteRoot {

    @Override
    public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
        List<Class<? extends IRouteGroup>> fragmentRoutes = routes.get("fragment");
        if (fragmentRoutes == null) {
            fragmentRoutes = new ArrayList<>();
        }
        fragmentRoutes.add(PageRouter_Group_app_fragment.class);
        routes.put("fragment", fragmentRoutes);
    }
}
