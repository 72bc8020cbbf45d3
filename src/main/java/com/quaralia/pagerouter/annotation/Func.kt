package com.quaralia.pagerouter.annotation

/**
 * Marks an IFunc reachable through PageRouter under [path]. The func tables in
 * com.quaralia.pagerouter.funcs list every marked class.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Func(val path: String)
