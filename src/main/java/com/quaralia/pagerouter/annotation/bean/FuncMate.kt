/*
 * A route metadata holder that is built from its type, target class, path and group.
 */
package com.quaralia.pagerouter.annotation.bean

class FuncMate : AbsMate() {
    companion object {
        @JvmStatic
        fun build(type: RouteType, clazz: Class<*>?, path: String?, group: String?): FuncMate {
            val mate = FuncMate()
            mate.type = type
            mate.destination = clazz
            mate.path = path
            mate.group = group
            return mate
        }
    }
}
