/*
 * Exposes the banner image of the home layout, found by requireViewById while the binding is
 * constructed; that call throws IllegalArgumentException if the view is missing.
 */
package app.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quaralia.ejs.R

/**
 * View binding for layout/home_layout.xml
 */
class HomeLayoutBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val banner: ImageView = rootView.requireViewById(R.id.banner)

    companion object {
        // With attachToParent true the inflater returns the parent, so the binding's root becomes
        // that parent.
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): HomeLayoutBinding =
            HomeLayoutBinding(inflater.inflate(R.layout.home_layout, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): HomeLayoutBinding = HomeLayoutBinding(view)
    }
}
