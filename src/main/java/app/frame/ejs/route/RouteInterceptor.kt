package app.frame.ejs.route

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.AppContext
import app.core.callback.ResponseCallback
import com.quaralia.ejs.bean.EJSBean
import com.quaralia.ejs.view.EJSWebLoader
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

    /** ejs.provider.openNewPage: opens the EJS page at "pageurl" unless the gate holds the jump. */
    fun invoke(context: Context?, args: Map<String, String>?, callback: ResponseCallback<JsonObject?>) {
        val url = args?.get("pageurl")
        if (url.isNullOrEmpty()) {
            callback.onFailure(-1, "pageurl is empty", null)
            return
        }
        @Suppress("UNCHECKED_CAST")
        if (intercept(context ?: AppContext.application, url, callback as ResponseCallback<JsonObject>)) return
        EJSWebLoader.go(context ?: AppContext.application, EJSBean(url))
        callback.onResponse(null)
    }
}
