package com.quaralia.pagerouter.core.template;

import java.util.List;
import java.util.Map;

/**
 * A root table: adds the group classes of one module to the index, keyed by group name.
 */
public interface IRouteRoot {
    void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes);
}
