/*
 * Takes the emitted icon and saves the applet to the floating manager, along with its page URL,
 * details, fragment arguments and a capture of the fragment's root view. It then finishes the
 * hosting activity.
 */
package com.quaralia.ec.view

import android.graphics.Bitmap
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import kotlinx.coroutines.flow.FlowCollector
import lib.platform.applet.capture.ViewCapture
import app.floating.AppletItem
import app.floating.FloatingManager

internal class FloatingBitmapCollector(
    val appId: String?,
    val fragment: ECWebFragment,
    val pageUrl: String,
    val detail: ECAppletDetailEntity?
) : FlowCollector<Bitmap?> {
    override suspend fun emit(value: Bitmap?) {
        // The value may be null when no bitmap was loaded; it is saved as null.
        val newBitmap = value
        run {
            // A null appId throws here, before anything is saved.
            val id = appId!!
            // Keep the applet name and the current toolbar title with the saved arguments
            val arguments = fragment.arguments?.apply {
                // The detail's name wins. When detail or its name is null, the name already in the
                // arguments is written back.
                putString("name", detail?.name ?: fragment.arguments?.getString("name"))
                fragment.toolbarBinding.toolbarTitle.text?.let { putString("title", it.toString()) }
            }
            FloatingManager.saveApplet(
                AppletItem(
                    id,
                    pageUrl,
                    detail,
                    newBitmap,
                    arguments,
                    ViewCapture.capture(fragment.binding.root)
                )
            )
            fragment.activity?.finish()
        }
    }
}
