/*
 * Gives a single-choice dialog's title, close icon and list as fields, each looked up once from
 * the root view. inflate creates that root from the layout, while bind wraps one the caller
 * already holds.
 */
package app.applet.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.ec.R

/**
 * View binding for layout/ec_select_single_dialog.xml
 */
class SingleSelectDialogBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Properties are set up in declaration order, so a missing title id throws before the icon and
     * the list are looked up.
     */
    @JvmField
    val tvTitle: TextView = rootView.requireViewById(R.id.tv_title)
    @JvmField
    val ivClose: ImageView = rootView.requireViewById(R.id.iv_close)
    @JvmField
    val rvList: RecyclerView = rootView.requireViewById(R.id.rv_list)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): SingleSelectDialogBinding =
            SingleSelectDialogBinding(inflater.inflate(R.layout.ec_select_single_dialog, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): SingleSelectDialogBinding = SingleSelectDialogBinding(view)
    }
}
