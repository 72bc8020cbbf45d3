/*
 * Route metadata with a static factory that fills in the type, destination class, path and group
 * inherited from AbsMate. The route tables call build once for each entry.
 */
package com.quaralia.pagerouter.annotation.bean

class RouteMeta : AbsMate() {
    companion object {
        @JvmStatic
        fun build(type: RouteType, clazz: Class<*>?, path: String?, group: String?): RouteMeta {
            val mate = RouteMeta()
            mate.type = type
            mate.destination = clazz
            mate.path = path
            mate.group = group
            return mate
        }
    }
}
