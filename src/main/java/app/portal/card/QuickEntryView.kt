/*
 * Contract for a screen that shows a list of quick entry items.
 */
package app.portal.card

import com.quaralia.valvirio.features.main.portal.bean.WplQuickBean

interface QuickEntryView {

    fun updateQuickEntries(data: List<WplQuickBean>)
}
