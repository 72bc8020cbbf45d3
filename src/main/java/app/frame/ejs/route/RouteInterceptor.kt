package app.frame.ejs.route

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import service.locator.ServiceLocator

/**
 * The gate in front of every page jump: the page-jump service may hold jumps back (while the
 * app must not leave its current page); then the jump is dropped.
 */
object RouteInterceptor {

    @JvmStatic
    fun intercept(context: Context, route: String, callback: ResponseCallback<JsonObject>?): Boolean {
        val gate = ServiceLocator.findService(IWplPageJumpServiceProvider::class.java) ?: return false
        val held = gate.canJumpToPage(ProcessLifecycleOwner.get())
        if (held) {
            callback?.onFailure(-1, "page jump held back: $route", null)
        }
        return held
    }
}
