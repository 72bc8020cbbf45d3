package com.quaralia.pagerouter.routes;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for the "frame" group of the work area: no work-area page carries a /frame/ path.
 */
public class PageRouter_Group_workarea_frame implements IRouteGroup {

    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
    }
}
