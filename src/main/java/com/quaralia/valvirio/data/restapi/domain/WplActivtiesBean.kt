/*
 * Holds one activity entry, with every field, including dates and flags, as a nullable string.
 */
package com.quaralia.valvirio.data.restapi.domain

data class WplActivtiesBean(
    var id: String?,
    var targetlink:String?,
    var imgcontent:String?,
    var iscanclick:String?,
    var startdate:String?,
    var content:String?,
    var nowlev:String?

)
