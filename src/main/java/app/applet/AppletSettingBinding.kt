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
class AppletSettingBinding private constructor(override val root: View) : ViewBinding {
    @JvmField
    val recyclerView: RecyclerView = root.requireViewById(R.id.recycler_view)
    @JvmField
    val emptyView: TextView = root.requireViewById(R.id.empty_view)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): AppletSettingBinding =
            AppletSettingBinding(inflater.inflate(R.layout.applet_setting, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): AppletSettingBinding = AppletSettingBinding(view)
    }
}
