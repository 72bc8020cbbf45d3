/*
 * Bridges the "ejs" plugin to RouteInterceptor. defaultInvoke forwards the context and args, then
 * maps the ResponseCallback back onto the success and error lambdas, turning failures into
 * ApiException. Constructing an instance registers AppletManager's activity lifecycle callbacks,
 * starts page info preloading on an io thread, and schedules OfflineFetchManager.
 */
package com.quaralia.ejs.plugin.fast

import io.reactivex.schedulers.Schedulers
import android.content.Context
import app.common.AppContext
import app.net.exception.ApiException
import app.network.offline.BaseEjsPage
import app.network.offline.OfflineFetchManager
import com.google.gson.JsonObject
import app.frame.ejs.applets.runtime.AppletManager
import io.reactivex.Observable
import app.frame.ejs.route.RouteInterceptor
import plugin.operation.PluginOperation

open class EjsPagePluginOperation : PluginOperation<Context> {

    private var alreadyInitialized: Boolean = false
    init {
        if (!alreadyInitialized){
            firstInit()
        }
    }

    private fun firstInit() {
        AppContext.application.registerActivityLifecycleCallbacks(
            AppletManager.lifecycleCallbacks
        )
        // 在后台线程中执行预加载
        Observable.just(1).observeOn(Schedulers.io()).subscribe(
            { BaseEjsPage.preloadBaseInfo()
                BaseEjsPage.preloadPageInfo()
            }

        ) { t -> t.printStackTrace() };
        OfflineFetchManager.schedule();
        alreadyInitialized = true
    }


    val operation: RouteInterceptor by lazy { RouteInterceptor
    }


    override fun defaultInvoke(
        context: Context?,
        args: Map<String, String>?,
        callback: Any?,
        successCallback: (data: JsonObject?) -> Unit,
        errorCallback: (ex: Exception) -> Unit
    ) {
        operation.invoke(context, args, object : app.core.callback.ResponseCallback<JsonObject?> {
            override fun onResponse(data: JsonObject?) {
                successCallback.invoke(data)
            }

            override fun onFailure(code: Int, message: String?, data: JsonObject?) {
                // A null message becomes an empty string; code and data pass into the ApiException
                // unchanged.
                errorCallback.invoke(ApiException(code, message ?: "", data))
            }


        })
    }

    override fun providePluginName(): String {
        return "ejs"
    }
}
