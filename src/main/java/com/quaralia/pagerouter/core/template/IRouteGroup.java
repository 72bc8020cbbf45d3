package com.quaralia.pagerouter.core.template;

import com.quaralia.pagerouter.annotation.bean.AbsMate;

import java.util.Map;

/**
 * A group table: adds its path to metadata entries to the atlas.
 */
public interface IRouteGroup {
    void loadInto(Map<String, AbsMate> atlas);
}
