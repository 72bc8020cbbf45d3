/*
 * Holds route metadata: target class, route type, path, group and annotation-processing element.
 */
package com.quaralia.pagerouter.annotation.bean

import javax.lang.model.element.Element

abstract class AbsMate {
    open var destination: Class<*>? = null
    open var type: RouteType? = null
    open var path: String? = null
    open var group: String? = null
    open var element: Element? = null
}
