package com.quaralia.pagerouter.funcs;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.FuncMate;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import java.util.Map;

import app.route.AuthFunc;
import app.route.ScanFunc;

/**
 * Function table for the "func" group: each path maps to an IFunc that PageRouter creates and
 * invokes.
 */
public class PageRouter_Group_valvirio_func implements IRouteGroup {

    @Override
    public void loadInto(Map<String, AbsMate> atlas) {
        atlas.put("/func/auth", FuncMate.build(RouteType.FUNC, AuthFunc.class, "/func/auth", "func"));
        atlas.put("/func/scan", FuncMate.build(RouteType.FUNC, ScanFunc.class, "/func/scan", "func"));
    }
}
