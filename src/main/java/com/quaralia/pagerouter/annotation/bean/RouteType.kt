/*
 * The kinds of target that the route tables tag each entry with; function entries use FUNC.
 */
package com.quaralia.pagerouter.annotation.bean

enum class RouteType {
    ACTIVITY,
    EXTEND_ACTIVITY,
    FRAGMENT,
    EXTEND_FRAGMENT,
    FUNC
}
