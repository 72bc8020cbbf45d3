/*
 * Holds a portal detail record whose flags arrive as "1"/"0" strings and turns them into Boolean
 * checks by exact string comparison, so every check is false on its default value. Lists start
 * empty, and the other state fields start false or null.
 */
package com.quaralia.valvirio.features.main.portal.bean

import android.util.SparseIntArray

data class WplPortalDetailBean(
    var hasorderbtn: String = "0",         // 是否可以排序 1可以，0不可以
    var backgroundimgurl: String = "",
    var portalDel: String = "",            // 门户是否被删除 1已删除 0未删除，
    var singleportal: String = "",          // 门户是否为单一门户 1是
    var isusemulticatalog: String = "",     // 是否使用了多门户 1 是
    var issmallscreenpage: String = "0",   // 1小屏门户 0普通门户
    var pageurl: String = "",
    var iscatalogexist: String = "",       // 多门户是否被删除 1存在  0不存在
    var isportalchanged: String = "",       // 底层门户信息是否发生变化 1是 0否
    var catalogname: String = "",
    var catalogguid: String = "",
    var quicklist: List<WplQuickBean> = mutableListOf(),
    var portal: List<WplPortalBean> = mutableListOf(),
    var cardlist: List<WplCardBean> = mutableListOf(),
    var currentPortal: WplPortalChildrenBean? = null,
    var quickChange: Boolean = false,
    var indexDiff: SparseIntArray? = null,
    var isOrder: Boolean = false,
    var isCache: Boolean = false
) {
    /** 是否可以排序 */
    val canOrder: Boolean
        get() = hasorderbtn == "1"

    /** 门户被删除了 */
    fun isDelete(): Boolean {
        // Only exactly "1" counts, so both "" and "0" mean not deleted.
        return portalDel == "1"
    }

    /** 单一门户 */
    fun isSinglePortal(): Boolean {
        // The multi-catalog flag overrides singleportal: singleportal "1" with isusemulticatalog
        // "1" gives false.
        return isusemulticatalog != "1" && singleportal == "1"
    }

    /** 使用了多门户 */
    fun isUseMultiCatalog(): Boolean {
        return isusemulticatalog == "1"
    }

    /** 多门户被删除了 */
    fun isCatalogDelete(): Boolean {
        // This needs an explicit "0", so an empty iscatalogexist still counts as existing.
        return isusemulticatalog == "1" && iscatalogexist == "0"
    }
}
