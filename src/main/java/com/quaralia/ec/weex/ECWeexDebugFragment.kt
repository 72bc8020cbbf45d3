/*
 * Runs a Weex page in debug mode with live reloading. initView reads the socket port and the
 * original page URL from the fragment arguments. When that URL carries a non-empty _wx_devtool
 * query parameter, it switches on remote debugging and reloads the Weex engine. It then opens a
 * HotReloadManager websocket to the page's host and registers a local broadcast receiver. A socket
 * reload callback, a debug-refresh broadcast or a js_framework_reload broadcast each recreate the
 * SDK instance and re-render pageUrl. onDestroy tears down the receiver and the socket that
 * initView set up.
 */
package com.quaralia.ec.weex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.hotreload.HotReloadManager
import app.common.AppContext
import app.frame.page.web.settings.PageSettings
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import ec.weex.viewmodel.WeexFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import log.core.LogFormatter
import log.tree.Logger

/**
 * 用于debug的Weex页面
 */
class ECWeexDebugFragment : WeexFragment() {

    /**
     * Created in initView and destroyed and cleared in onDestroy.
     */
    private var debugSocket: HotReloadManager? = null

    /**
     * Comes from the "socketPort" argument; when null or empty, the websocket URL carries no port.
     */
    var socketPort: String? = null

    /**
     * 广播接收
     */
    private var reloadReceiver: BroadcastReceiver? = null

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        // Built only when absent, so a repeated call reuses the same receiver and listeners
        // instead of making new ones.
        if (reloadReceiver == null) {
            reloadReceiver = DefaultBroadcastReceiver().apply {
                refreshListener = {
                    Logger.tag("EC_Weex").v(LogFormatter.format("refresh listener invoke"))
                    //重新渲染
                    binding.wxCardView.createSdkInstance()
                    //重新加载一遍url
                    binding.wxCardView.renderByUrl(url = pageUrl!!, options = HashMap<String, Any>().apply {
                        // The env map is added only when entryRouterPath is non-null; otherwise
                        // the render options stay empty.
                        entryRouterPath?.let {
                            put("env", HashMap<String, Any>().apply { put("entry_router_path", it) })
                        }
                    }.toMutableMap())
                }
                // Does the same work as the refresh listener, but is triggered by the
                // js_framework_reload action.
                reloadListener = {
                    Logger.tag("EC_Weex").v(LogFormatter.format("reload listener invoke"))
                    //重新渲染
                    binding.wxCardView.createSdkInstance()
                    //重新加载一遍url
                    binding.wxCardView.renderByUrl(url = pageUrl!!, options = HashMap<String, Any>().apply {
                        entryRouterPath?.let {
                            put("env", HashMap<String, Any>().apply { put("entry_router_path", it) })
                        }
                    }.toMutableMap())
                }
            }
        }
        Logger.tag("EC_Weex").d(LogFormatter.format("register broadcast receiver"))
        val bm = LocalBroadcastManager.getInstance(AppContext.application)
        // One receiver takes both actions, and onReceive tells them apart by action.
        bm.registerReceiver(reloadReceiver!!, IntentFilter().apply {
            addAction(WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH)
            addAction("js_framework_reload")
        })
    }

    /**
     * Synchronized on the fragment; the null check followed by clearing the field makes a second
     * call do nothing.
     */
    @Synchronized
    private fun unregisterReceiver() {
        Logger.tag("EC_Weex").i(LogFormatter.format("unregister broadcast receiver"))
        if (reloadReceiver != null) {
            val bm = LocalBroadcastManager.getInstance(AppContext.application)
            bm.unregisterReceiver(reloadReceiver!!)
            // Dropping the listeners means the receiver no longer holds closures that reach the
            // fragment's binding.
            if (reloadReceiver is DefaultBroadcastReceiver) {
                (reloadReceiver as DefaultBroadcastReceiver).refreshListener = null
                (reloadReceiver as DefaultBroadcastReceiver).reloadListener = null
            }
            reloadReceiver = null
        }
    }

    /**
     * Passes each intent to one of two optional callbacks according to its action; other actions
     * and a null intent are ignored.
     */
    open class DefaultBroadcastReceiver : BroadcastReceiver() {
        var refreshListener: (() -> Unit)? = null
        var reloadListener: (() -> Unit)? = null
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.tag("EC_Weex").d(LogFormatter.format("onreceive"))
            if (WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH == intent?.action) {
                Logger.tag("EC_Weex").d(LogFormatter.format("broadcast refresh"))
                refreshListener?.invoke()
            } else if ("js_framework_reload" == intent?.action) {
                Logger.tag("EC_Weex").d(LogFormatter.format("broadcast reload"))
                reloadListener?.invoke()
            }
        }
    }

    override fun initView() {
        socketPort = arguments?.getString("socketPort")
        // Falls back to pageUrl when the argument is absent.
        val originPageUrl = arguments?.getString("originPageUrl") ?: pageUrl
        val uri = Uri.parse(originPageUrl)
        val remoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool")
        binding.wxCardView.setAppId(uri.getQueryParameter("appid"))
        binding.wxCardView.pageUrl = originPageUrl
        // Remote debugging is switched on only when the devtool proxy URL is non-empty.
        if (!remoteDebugProxyUrl.isNullOrEmpty()) {
            // 开启远程调试并重新加载Weex引擎
            WXEnvironment.sRemoteDebugProxyUrl = remoteDebugProxyUrl
            WXEnvironment.sDebugServerConnectable = true
            WXSDKEngine.reload(AppContext.application, false)
        }
        val host = uri.host
        // 开启socket服务，做界面实时刷新
        Logger.tag("EC_Weex").i(LogFormatter.format("host: $host, port: $socketPort"))
        val url =
            "ws://" + host + if (socketPort.isNullOrEmpty()) "" else ":${socketPort}"
        debugSocket = HotReloadManager(url, object : HotReloadManager.ReloadListener {
            override fun reload() {
                // The socket callback moves into lifecycleScope, which runs on the main thread.
                // The one-value flow makes the render block run exactly once there.
                lifecycleScope.launch {
                    flow {
                        emit(0)
                    }.collect {
                        Logger.tag("EC_Weex").i(LogFormatter.format("hot reload"))
                        //重新渲染
                        binding.wxCardView.createSdkInstance()
                        //重新加载一遍url
                        binding.wxCardView.renderByUrl(url = pageUrl!!, options = HashMap<String, Any>().apply {
                            entryRouterPath?.let {
                                put("env", HashMap<String, Any>().apply { put("entry_router_path", it) })
                            }
                        }.toMutableMap())
                    }
                }
            }
        })
        // The receiver is registered before super.initView runs.
        registerReceiver()
        super.initView()
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(isShowBack = false, isShowClose = false)
    }

    override fun onDestroy() {
        // Cleanup runs before super.onDestroy, while the receiver and the socket are still
        // reachable.
        unregisterReceiver()
        debugSocket?.destroy()
        debugSocket = null
        super.onDestroy()
    }

    companion object FACTORY {
        /**
         * Create and return a new instance of the ECWeexDebugFragment class, with the given arguments.
         *
         * @param args the arguments to supply to the newly created fragment
         */
        fun newInstance(args: Bundle?): ECWeexDebugFragment {
            // The bundle becomes the fragment arguments that initView reads.
            return ECWeexDebugFragment().apply {
                arguments = args
            }
        }
    }

}
