/*
 * Exposes eight views of the about-applet page as fields resolved once, in declaration order,
 * while the binding is constructed. Each uses requireViewById, which throws
 * IllegalArgumentException when the ID is not under the root.
 */
package app.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.view.ECListItemView

/**
 * View binding for layout/about_applet.xml
 */
class AboutAppletBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val btnBack: ImageView = rootView.requireViewById(R.id.btn_back)
    @JvmField
    val btnShare: ImageView = rootView.requireViewById(R.id.btn_share)
    @JvmField
    val ivAppletIcon: ImageView = rootView.requireViewById(R.id.iv_applet_icon)
    @JvmField
    val tvAppletName: TextView = rootView.requireViewById(R.id.tv_applet_name)
    @JvmField
    val tvAppletDesc: TextView = rootView.requireViewById(R.id.tv_applet_desc)
    @JvmField
    val itemDevelopTeam: ECListItemView = rootView.requireViewById(R.id.item_develop_team)
    @JvmField
    val itemMoreInfo: ECListItemView = rootView.requireViewById(R.id.item_more_info)
    @JvmField
    val itemPerfInfo: ECListItemView = rootView.requireViewById(R.id.item_perf_info)

    companion object {
        // The inflater gets attachToParent as given. When it is true the inflater returns the
        // parent, so the binding's root and all lookups are the parent's. @JvmOverloads gives Java
        // one-, two- and three-argument forms.
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): AboutAppletBinding =
            AboutAppletBinding(inflater.inflate(R.layout.about_applet, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): AboutAppletBinding = AboutAppletBinding(view)
    }
}
