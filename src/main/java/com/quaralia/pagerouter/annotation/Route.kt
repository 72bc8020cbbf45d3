package com.quaralia.pagerouter.annotation

/**
 * Marks a page (activity or fragment) reachable through PageRouter under [path]. The route tables
 * in com.quaralia.pagerouter.routes list every marked class.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Route(val path: String)
