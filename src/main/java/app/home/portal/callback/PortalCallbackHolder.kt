/*
 * Holds one shared, nullable callback that receives a selected portal child bean.
 */
package app.home.portal.callback

import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean

/**
 * 门户切换回调持有者。
 */
object PortalCallbackHolder {
    var callback: ((children: WplPortalChildrenBean) -> Unit)? = null
}
