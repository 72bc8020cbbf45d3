package com.quaralia.pagerouter.core;

import com.quaralia.pagerouter.annotation.bean.FuncMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables that PageRouter.init fills: group name to group classes, and path to route or
 * function metadata.
 */
public class Warehouse {
    public static final Map<String, List<Class<? extends IRouteGroup>>> GROUPS_INDEX = new HashMap<>();
    public static final Map<String, RouteMeta> ROUTES = new HashMap<>();
    public static final Map<String, FuncMate> FUNCS = new HashMap<>();
}
