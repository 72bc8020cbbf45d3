/*
 * Contract for a portal detail screen that receives its application card list and the portal
 * detail data.
 */
package app.portal.card

import com.quaralia.valvirio.features.main.portal.bean.WplCardBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalDetailBean

interface PortalDetailView {
    fun updateApplicationCards(data: List<WplCardBean>)

    fun onPortalDetail(portalDetail: WplPortalDetailBean)
}
