/*
 * Parent portal entry with name, guid and nested child portals, all empty by default.
 */
package com.quaralia.valvirio.features.main.portal.bean

data class WplPortalBean(
    val portalname: String = "",
    val portalguid: String = "",
    val children: MutableList<WplPortalChildrenBean> = mutableListOf()
) {
}
