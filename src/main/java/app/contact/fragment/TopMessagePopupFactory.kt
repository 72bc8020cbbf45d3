/*
 * Builds a TopMessagePopup as tall as the window's visible frame, minus the status bar when its
 * height is positive and minus the message tab height. It returns null when there is no activity.
 */
@file:JvmName("TopMessagePopupFactory")

package app.contact.fragment

import android.app.Activity
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import com.quaralia.app.R
import app.common.device.KeyboardUtil

fun createPopup(activity: Activity?, topMessageAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>): TopMessagePopup? {
    if (activity == null) {
        return null
    }
    val display = Rect().also {
        activity.window.decorView.getWindowVisibleDisplayFrame(it)
    }
    // Example: a 2200-pixel frame, an 80-pixel status bar and a 150-pixel tab dimension give a
    // popup height of 1970.
    val height = KeyboardUtil.getStatusBarHeight(activity).takeIf { it > 0 }?.let { statusHeight ->
        display.height() - statusHeight
    } ?: display.height()
    return TopMessagePopup(
        activity,
        topMessageAdapter,
        height = height - (AppContext.application.resources?.getDimensionPixelSize(R.dimen.message_tab_height) ?: 0)
    )
}
