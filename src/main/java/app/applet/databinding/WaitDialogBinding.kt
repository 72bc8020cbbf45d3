/*
 * Binds a waiting dialog's loading view and message text, both found once from the root when the
 * binding is built. inflate creates the root from the layout, and bind wraps an existing view.
 */
package app.applet.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quaralia.ec.R

/**
 * View binding for layout/ec_layout_wait_dialog.xml
 */
class WaitDialogBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * The field is typed only as View, so whatever view class sits under this id fits, and callers
     * get no narrower type.
     */
    @JvmField
    val loadingView: View = rootView.requireViewById(R.id.loading_view)
    @JvmField
    val tvMessage: TextView = rootView.requireViewById(R.id.tv_message)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WaitDialogBinding =
            WaitDialogBinding(inflater.inflate(R.layout.ec_layout_wait_dialog, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): WaitDialogBinding = WaitDialogBinding(view)
    }
}
