/*
 * Tracks a multi-choice selection over a list of strings and draws each row's checkbox from a set
 * of selected adapter positions. toggleSelection, selectAll and clearSelection change that set and
 * then refresh rows, so convert redraws the checkboxes; getSelectedPositions hands the set to
 * callers.
 */
package app.ui.dialog2

import androidx.appcompat.widget.AppCompatCheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R

class MultiSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.ec_select_item) {
    /**
     * Keyed by adapter position, not by item text, so rows with duplicate strings are marked
     * independently.
     */
    private val selectedPositions = HashSet<Int>()

    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_select_text, item)
        helper.getView<AppCompatCheckBox>(R.id.tv_select_checkbox).isChecked = selectedPositions.contains(helper.adapterPosition)
    }

    fun toggleSelection(position: Int) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyItemChanged(position)
    }

    fun selectAll() {
        selectedPositions.clear()
        selectedPositions.addAll(data.indices)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own set, not a copy, so a caller that edits it changes what later
     * binds show.
     */
    fun getSelectedPositions(): HashSet<Int> {
        return selectedPositions
    }

}
