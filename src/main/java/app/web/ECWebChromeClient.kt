/*
 * Handles WebView file-chooser requests by creating one FileChooser for the hosting fragment's
 * activity on first use and handing it each callback and set of parameters. It returns true even
 * when the fragment or activity is gone and no chooser exists.
 */
package app.web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import app.filechoose.FileChooser
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

open class ECWebChromeClient(private val fragmentRef: WeakReference<ECWebFragment>) : app.web.chrome2.ECWebChromeClient(fragmentRef) {

    private var fileChooser: FileChooser? = null

    override fun onShowFileChooser(
        view: WebView?,
        callback: ValueCallback<Array<Uri>>?,
        params: FileChooserParams?,
    ): Boolean {
        val activity = fragmentRef.get()?.activity
        if (fileChooser == null) {
            fileChooser = activity?.let { FileChooser(it) }
        }
        fileChooser?.handleFileChooser(callback, params)
        return true
    }
}
