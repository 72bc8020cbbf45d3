/*
 * Wraps a view tree that holds a WebView and finds it once, when the binding is built. inflate
 * creates the tree from the layout, and bind adopts an existing one.
 */
package app.applet

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.quaralia.ec.R

/**
 * View binding for layout/web.xml
 */
class WebBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val webView: WebView = rootView.requireViewById(R.id.web_view)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): WebBinding =
            WebBinding(inflater.inflate(R.layout.web, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): WebBinding = WebBinding(view)
    }
}
