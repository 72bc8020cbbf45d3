/*
 * Puts a socket-debugging button into activity windows through application lifecycle callbacks and
 * keeps its visibility in line with the connection state that SocketManager exposes. On each
 * resume, the decor view is searched for the button's id, so each window gets the button only
 * once. Later state changes reach the button through an observer tied to the activity's lifecycle.
 * Tapping the button opens a confirmation dialog whose confirm action resets SocketManager.
 */
package app.ide

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ui.dialog2.MessageDialog
import com.quaralia.ec.R

// Adds a floating button to each resumed activity while the socket debugging connection is active.
class SocketDebugLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // Only an explicit false skips; a null state still builds the button, which then starts
        // hidden.
        if (SocketManager.getConnectionState().value == false) return
        var debuggingButton =
            activity.window?.decorView?.findViewById<View>(R.id.ec_socket_debugging_view)
        // An existing button is left as it is, so repeated resumes never stack a second one; its
        // observer already keeps it updated.
        if (debuggingButton == null) {
            val button = Button(activity)
            button.text = activity.getString(R.string.ec_socket_debugging) ?: ""
            button.setOnClickListener { showCloseSocketDialog(activity, it) }
            button.alpha = 0.7f
            button.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    android.R.color.holo_green_dark
                )
            )
            debuggingButton = button
            // The id set here is what the lookup above matches on the next resume.
            button.id = R.id.ec_socket_debugging_view
            val layout = activity.window?.decorView as FrameLayout?
            layout?.run {
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.END or Gravity.BOTTOM
                // Margins are in pixels, so the button sits 300 px above the bottom and 30 px from
                // the end edge.
                lp.bottomMargin = 300
                lp.marginEnd = 30
                addView(debuggingButton, lp)
            }
            val showState = SocketManager.getConnectionState().value == true
            bindDebugButtonVisibility(button, showState)
            // Activities that are not lifecycle owners keep only the initial visibility and get no
            // later updates.
            if (activity is LifecycleOwner) {
                SocketManager.getConnectionState()
                    .observe(activity, Observer { b -> bindDebugButtonVisibility(button, b) })
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private fun showCloseSocketDialog(activity: Activity, v: View) {
            val dialog = MessageDialog(activity)
            dialog.setHeader(activity.getString(R.string.ec_remind))
            dialog.setMessage(activity.getString(R.string.ec_close_socket_desc))
            // Confirming resets the socket connection; the button's visibility then follows
            // whatever state the observer receives next.
            dialog.setPositiveButton(activity.getString(R.string.ec_confirm)) { SocketManager.reset() }
            dialog.setNegativeButton(activity.getString(R.string.ec_cancel)) { it.dismiss() }
            dialog.show()
        }

        /**
         * A true state shows the button; a false state uses GONE, so the hidden button takes no
         * layout space.
         */
        private fun bindDebugButtonVisibility(view: View, b: Boolean) {
            (view as Button).visibility = if (b) View.VISIBLE else View.GONE
        }
    }
}
