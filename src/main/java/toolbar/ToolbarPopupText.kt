/*
 * Extends the toolbar helper so that a long press on the title shows the title in a small white
 * popup centred beneath it. A single PopupWindow is built on first use and reused afterwards, with
 * only its text replaced on later presses. The width of its content is measured once, when the
 * popup is built, and is used to centre the popup.
 */
package toolbar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import app.common.device.DensityUtil
import app.ui.binding.ToolbarBinding
import app.frame.page.web.settings.PageSettings
import app.ui.toolbar.ToolbarHelper
import com.quaralia.ec.R

open class ToolbarPopupText(toolbarBinding: ToolbarBinding, pageSettingsBean: PageSettings) :
    ToolbarHelper(toolbarBinding, pageSettingsBean) {

    private var popupWindow: PopupWindow? = null
    /**
     * Natural width of the popup text, measured when the popup is first built.
     */
    private var popupTextWidth: Int = 0

    override fun setTitle(title: CharSequence?): TextView {
        val textView = super.setTitle(title)
        // a long click shows the title in a popup below the title view
        textView.setOnLongClickListener { v -> onTextLongClick(title, textView, v) }
        return textView
    }

    private fun getPopupWindow(text: CharSequence?): PopupWindow {
        val popupWindow = popupWindow
        if (popupWindow == null) {
            val textView = TextView(toolbarBinding.root.context).apply {
                setPadding(
                    DensityUtil.dpToPx(20f),
                    DensityUtil.dpToPx(5f),
                    DensityUtil.dpToPx(20f),
                    DensityUtil.dpToPx(5f)
                )
                setBackgroundColor(Color.WHITE)
                id = R.id.ec_popup_text
                setText(text)
                // Measure specs of 0 mean unspecified, which gives the text's natural width.
                measure(0, 0)
                popupTextWidth = measuredWidth
            }
            this.popupWindow = PopupWindow(toolbarBinding.root.context).apply {
                setBackgroundDrawable(null)
                contentView = textView
                elevation = 5f
                isOutsideTouchable = true
            }
        } else {
            // Finds the text view by its id so the new title can replace the old one.
            popupWindow.contentView.findViewById<TextView>(R.id.ec_popup_text)?.let { tv ->
                tv.text = text
            }
        }

        return this.popupWindow!!
    }

    private fun onTextLongClick(text: CharSequence?, tv: TextView, v: View): Boolean {
        // The x offset centres the popup under the title. For example, a 300 px title and 120 px
        // popup text give 300/2 - 120/2 = 90.
        getPopupWindow(text).showAsDropDown(
            v,
            (tv.width / 2 - popupTextWidth / 2),
            DensityUtil.dpToPx(15f),
            Gravity.CENTER
        )
        // Returning false reports the long click as not consumed.
        return false
    }

}
