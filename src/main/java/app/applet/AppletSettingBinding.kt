/*
 * Wraps an applet settings view so callers reach its list and its empty-state text as fields.
 * inflate builds the view from the layout, and bind wraps a view the caller already holds. Either
 * way, both lookups run once, in the constructor.
 */
package app.applet

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.ec.R

/**
 * View binding for layout/applet_setting.xml
 */
class AppletSettingBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val recyclerView: RecyclerView = rootView.requireViewById(R.id.recycler_view)
    @JvmField
    val emptyView: TextView = rootView.requireViewById(R.id.empty_view)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): AppletSettingBinding =
            AppletSettingBinding(inflater.inflate(R.layout.applet_setting, parent, attachToParent))

        // The view passed in must already contain both ids, or construction throws.
        @JvmStatic
        fun bind(view: View): AppletSettingBinding = AppletSettingBinding(view)
    }
}
