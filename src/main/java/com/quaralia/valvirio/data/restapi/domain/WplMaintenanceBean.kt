/*
 * Holds one maintenance notice as nullable strings; every field must be passed, even as null.
 */
package com.quaralia.valvirio.data.restapi.domain

data class WplMaintenanceBean(
    var id: String?,
    var content:String?,
    var startdate:String?,
    var nowlev: String?
)
