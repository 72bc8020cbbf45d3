/*
 * Contract a portal child screen implements to show an item, empty or loading state, take card
 * clicks and hide its dialog.
 */
package app.portal.card

import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean

interface PortalChildView {
    fun updateChildItem(portalChild: WplPortalChildrenBean?, isReverse: Boolean)
    fun showEmptyState()
    fun setLoading(loading: Boolean)
    fun onCardEvent(cardEventListener: PortalHeaderView.PortalClickListener)

    fun hideDialog()
}
