/*
 * Exposes the nine views of a tool dialog as fields: a no-detail block, a provider line, an image,
 * a reminder row and its text, two lists, and confirm and cancel texts. Each is resolved once
 * against the root view. inflate builds the root from the layout and bind wraps an existing one.
 * Both go through the private constructor, so every instance holds all nine views.
 */
package app.applet.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.ec.R

/**
 * View binding for layout/ec_dialog_tool.xml
 */
class ToolDialogBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val layoutNoDetail: LinearLayout = rootView.requireViewById(R.id.layout_no_detail)
    @JvmField
    val tvProvider: TextView = rootView.requireViewById(R.id.tv_provider)
    @JvmField
    val ivImage: ImageView = rootView.requireViewById(R.id.iv_image)
    @JvmField
    val llRemind: LinearLayout = rootView.requireViewById(R.id.ll_remind)
    @JvmField
    val tvRemind: TextView = rootView.requireViewById(R.id.tv_remind)
    @JvmField
    val rvTop: RecyclerView = rootView.requireViewById(R.id.rv_top)
    @JvmField
    val rvBottom: RecyclerView = rootView.requireViewById(R.id.rv_bottom)
    @JvmField
    val tvConfirm: TextView = rootView.requireViewById(R.id.tv_confirm)
    @JvmField
    val tvCancel: TextView = rootView.requireViewById(R.id.tv_cancel)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ToolDialogBinding =
            ToolDialogBinding(inflater.inflate(R.layout.ec_dialog_tool, parent, attachToParent))

        // The view passed in becomes the root as given. If any of the nine ids is missing from its
        // tree, construction throws IllegalArgumentException.
        @JvmStatic
        fun bind(view: View): ToolDialogBinding = ToolDialogBinding(view)
    }
}
