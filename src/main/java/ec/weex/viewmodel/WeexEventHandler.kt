/*
 * Routes messages from a weex page's API registry to its host fragment. Once the fragment's
 * message center is ready, the fragment calls bindWrapperPackage and then registerEventListeners.
 * That order matters because the listeners observe the io and page APIs that binding looks up.
 * Page event 3 switches the fragment's multi-state view to its UNKNOWN_ERROR view, which the
 * fragment registers in initView, and fills in an error message. Activity results are forwarded to
 * each registered API that listens for them.
 */
package ec.weex.viewmodel

import android.content.Intent
import app.api.registry.ApiRegistry
import app.common.AppContext
import app.remind.ActivityResultListener
import app.ui.callback.MessageListener
import app.ui.state.ViewState
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.api.ECAppletPageApi
import com.quaralia.ec.ui.widget.multistate.ECErrorLayout
import com.google.gson.JsonObject

/**
 * 简述:负责事件或消息的直接处理分发
 */
class WeexEventHandler(private val fragment: WeexFragment) {

    private var wrapperPackage: ApiRegistry? = null

    private var ioApi: ECAppletIOApi? = null

    private var pageApi: ECAppletPageApi? = null

    /**
     * Looks up the APIs under the keys "io" and "page". An API missing under its key leaves that
     * field null, and its observer is then skipped.
     */
    fun bindWrapperPackage(wrapperPackage: ApiRegistry) {
        this.wrapperPackage = wrapperPackage
        ioApi = wrapperPackage.getApi<ECAppletIOApi>("io")
        pageApi = wrapperPackage.getApi<ECAppletPageApi>("page")
    }

    fun registerEventListeners() {
        ioApi?.eventLiveData?.observe(fragment) {
            // io events are not handled here
            it.first.toInt()
        }
        // The fragment is the lifecycle owner, so this observer follows the fragment's lifecycle.
        pageApi?.eventLiveData?.observe(fragment) {
            when (it.first.toInt()) {
                // 1: load the page again
                1 -> {
                    fragment.initData()
                }
                // 3: page load error, "type" tells the cause
                3 -> {
                    // A missing payload or missing "type" falls back to the generic page-load
                    // message.
                    val type: Int? = it.second?.get("type")?.asInt
                    // For example, a payload of {"type": 1} picks the server-error text, and
                    // {"type": 7} falls through to the page-load text.
                    val appletErrorMsg = when (type) {
                        0 -> R.string.ec_web_error_network
                        1 -> R.string.ec_web_error_server
                        2 -> R.string.ec_web_error_request_timeout
                        else -> R.string.ec_web_error_pageload
                    }
                    // 通过MultiStateView展示错误提示
                    val multiStateView = fragment.rootBinding.multiStateView
                    multiStateView.setCurrentViewState(ViewState.UNKNOWN_ERROR)
                    when (val stateView = multiStateView.getStateView(ViewState.UNKNOWN_ERROR)) {
                        is MessageListener -> stateView.onMessage(AppContext.application.getString(appletErrorMsg))
                        is ECErrorLayout -> stateView.setDesc(AppContext.application.getString(appletErrorMsg))
                    }
                }
            }
        }
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing until bindWrapperPackage has run. provideApi is called for every entry, and
        // only APIs that implement ActivityResultListener receive the result.
        wrapperPackage?.apis?.forEach { it ->
            it.value.provideApi().let { api ->
                if (api is ActivityResultListener) {
                    api.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

}
