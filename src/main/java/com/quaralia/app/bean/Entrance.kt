package com.quaralia.app.bean

/**
 * Something the user can open: an application, a banner, a quick entry or a card's corner
 * button. Each of the three entrances is present when its address is not empty.
 */
interface Entrance {
    val guid: String?
    val androidEntrance: String?
    val h5Entrance: String?
    val ePH5Entrance: String?
    val entranceType: String?

    fun hasAndroidEntrance(): Boolean = !androidEntrance.isNullOrEmpty()

    fun hasH5Entrance(): Boolean = !h5Entrance.isNullOrEmpty()

    fun hasEPH5Entrance(): Boolean = !ePH5Entrance.isNullOrEmpty()
}
