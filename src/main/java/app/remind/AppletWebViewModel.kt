/*
 * Turns an applet page request into LiveData updates for a screen. It rewrites JSON embedded in
 * the URL into query text, decides whether the applet is local (copying bundled assets first when
 * asked), and then hands off to an AppLauncher whose callbacks post progress, detail, config,
 * error and launch-URL values. View state moves from LOADING to CONTENT or UNKNOWN_ERROR through
 * the inherited viewStateLiveData. urlMapper is shared state: once set, by a caller or from the
 * storage API's template map, every later launch reuses it. Helper methods parse URL display
 * settings, fetch H5 details, restore a saved config and judge colour brightness.
 */
package app.remind

import timber.log.Timber
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.core.launcher.domain.ECUrlConfigBean
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import app.common.AppContext
import app.card.launcher.AppLauncher
import app.download.AppTimingRecord
import app.download.OfflineFileUtils
import app.network.NetworkClient
import app.storage.StoragePaths
import app.storage2.MmkvStore
import app.ui.loading.LoadingViewModel
import app.ui.state.ViewState
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import log.core.LogFormatter

open class AppletWebViewModel : LoadingViewModel() {
    
    companion object DebugUrlChecker {
        private val debugUrlRegex = Regex("h5://(.*?)\\.debug.*")
        
        fun isDebugUrl(pageUrl: String): Boolean {
            return debugUrlRegex.matches(pageUrl)
        }
    }
    
    /**
     * Starts loading with extra processing first.
     */
    fun loadAppletWithExtras(appId: String?, pageUrl: String?, forceLoad: Boolean, localAppId: String?) {
        var actualPageUrl = pageUrl
        // A JSON object embedded in the url is turned into query parameters
        val extra = actualPageUrl?.substringBeforeLast("}")?.substringAfter("{")
        var params = ""
        
        // If parsing fails or a value is not a primitive, params stays "" and the braced block is
        // simply removed from the URL.
        try {
            if (!extra.isNullOrEmpty()) {
                val sb = StringBuilder()
                val jsonObject = JsonParser.parseString("{$extra}")
                if (jsonObject is JsonObject) {
                    val keys: Set<String> = jsonObject.asJsonObject.keySet()
                    var i = 0
                    for (key in keys) {
                        // Example: {"id":"7","m":"x"} becomes "id=7&m=x"; the counter i keeps the
                        // "&" off the last pair.
                        sb.append(key).append("=")
                            .append(jsonObject[key]?.asString)
                            .append(if (i < jsonObject.keySet().size - 1) "&" else "")
                        i++
                    }
                }
                params = sb.toString()
            }
        } catch (e: Exception) {
        }
        
        actualPageUrl = actualPageUrl?.replace("{$extra}", params)
        
        Timber.tag("EC").w(LogFormatter.format("starting load applet, appId: $appId, pageUrl: $actualPageUrl"))
        // LOADING is posted before the appId check, so an empty appId leaves the screen loading
        // and starts nothing.
        viewStateLiveData.postValue(ViewState.LOADING)
        
        if (appId.isNullOrEmpty()) return
        AppTimingRecord.getInstance().startSession(appId, System.currentTimeMillis())
        
        if (localAppId.isNullOrEmpty()) {
            // An applet counts as local when the id contains ".local" (as in "demo.local") or the
            // page URL contains "/local/". Local applets show content at once.
            val isLocal = appId.contains(".local") || actualPageUrl?.contains("/local/") == true
            if (isLocal) viewStateLiveData.postValue(ViewState.CONTENT)
            launchApplet(appId, forceLoad, actualPageUrl, isLocal)
        } else {
            viewStateLiveData.postValue(ViewState.CONTENT)
            // Copied into a val so the ready callback captures a fixed URL rather than the mutable
            // var.
            val launchPageUrl = actualPageUrl
            checkLocalAppletReady(localAppId) {
                launchApplet(appId, forceLoad, launchPageUrl, true)
            }
        }
    }
    
    /**
     * Maps a URL to the one AppLauncher should use. When null, a launch fills it from the template
     * map for that appId, and it is then kept for later launches.
     */
    var urlMapper: ((String) -> String)? = null
    
    // Progress/navigation LiveData
    val progressLiveData = SingleLiveData<Float>()
    /**
     * Receives the final URL the screen should load.
     */
    val launchUrlLiveData = SingleLiveData<String>()
    val appletDetailLiveData = SingleLiveData<ECAppletDetailEntity>()
    val configLiveData = SingleLiveData<ECConfigBean>()
    /**
     * Fed both by getH5Details and by every detail that launchApplet loads.
     */
    val h5DetailLiveData = SingleLiveData<ECAppletDetailEntity>()
    
    fun checkLocalAppletReady(appId: String, onReady: () -> Unit) {
        // Only the folder name drops the part up to the first "/" ("group/demo" copies into
        // appsDir + "demo/local/"). The copy itself still gets the full appId.
        val id = if (appId.contains("/")) appId.substring(appId.indexOf("/") + 1) else appId
        val outDir = StoragePaths.appsDir + id + "/local/"
        
        viewModelScope.launch {
            flow {
                val flag = OfflineFileUtils.copyAssetsRecursive(appId, outDir)
                emit(flag)
            }.flowOn(Dispatchers.IO).catch { e ->
                Timber.tag("EC").i(LogFormatter.format(e))
                // Only the message is kept; the original exception type and stack are not passed
                // on.
                errorLiveData.postValue(Exception(e.message))
                viewStateLiveData.postValue(ViewState.UNKNOWN_ERROR)
            }.collect {
                // Runs once per emitted value, whatever the copy returned. If the copy throws, the
                // error is logged and reported, and onReady never runs.
                onReady.invoke()
            }
        }
    }
    
    var currentUrlConfig: ECUrlConfigBean? = null
    
    fun parseUrlConfig(url: String?, bundle: Bundle?, callback: ((ECUrlConfigBean) -> Unit)?) {
        val urlConfigBean: ECUrlConfigBean
        if (url.isNullOrEmpty()) return
        val u = Uri.parse(url.replace("/#/", "/").replace("#", ""))
        // Opaque URIs such as "mailto:x" are not hierarchical, and asking them for query parameter
        // names would throw.
        if (!u.isHierarchical) return
        val list = u.queryParameterNames ?: return
        if (list.isEmpty()) return
        
        // Where two keys are read, the first wins: ejs_pagestyle over pageStyle, and
        // ejs_reverse_statusbar over ejs_reserve_statusbar.
        urlConfigBean = ECUrlConfigBean(
            u.getQueryParameter("ejs_orientation"),
            u.getQueryParameter("ejs_pagestyle") ?: u.getQueryParameter("pageStyle"),
            u.getQueryParameter("ejs_nav_bgcolor"),
            u.getQueryParameter("ejs_pagetitle"),
            u.getQueryParameter("ejs_reverse_statusbar") ?: u.getQueryParameter("ejs_reserve_statusbar"),
            u.getQueryParameter("ejs_wv_bgcolor"),
            u.getQueryParameter("ejs_nav_line")
        )
        
        // Updated only when the URL carries query parameters; otherwise the previous config stays.
        currentUrlConfig = urlConfigBean
        callback?.invoke(urlConfigBean)
    }
    
    fun loadApplet(appId: String, url: String?) {
        viewStateLiveData.postValue(ViewState.LOADING)
        if (urlMapper == null) urlMapper = ECAppletStorageApi.templateFnMap[appId]
        
        // Unlike launchApplet, this path uses forceLaunch, has no reset handler, and posts details
        // only to appletDetailLiveData.
        AppLauncher(viewModelScope, appId, url, urlMapper).apply {
            setOnSuccess {
                progressLiveData.postValue(it.progress / 100 * 99)
            }
            setOnFinish {
                progressLiveData.postValue(it.progress / 100 + 99)
            }
            setOnError {
                errorLiveData.postValue(Exception(it.message))
                viewStateLiveData.postValue(ViewState.UNKNOWN_ERROR)
            }
            setOnDetailLoaded {
                appletDetailLiveData.postValue(it)
            }
            setOnConfigLoaded {
                configLiveData.postValue(it)
            }
        }.forceLaunch { forcedUrl ->
            Timber.tag("EC").d(LogFormatter.format("force launching >> $forcedUrl"))
            launchUrlLiveData.postValue(forcedUrl)
        }
    }
    
    fun getH5Details(appguid: String) {
        viewModelScope.launch {
            flow {
                // Sends {"appkey": appguid} and posts only the custom part of the reply. Failures
                // report an error but leave the view state unchanged.
                emit(NetworkClient.api.getMpDetail(JsonObject().apply { addProperty("appkey", appguid) }))
            }.catch { e ->
                errorLiveData.postValue(Exception(e.message))
            }.collect { bean ->
                h5DetailLiveData.postValue(bean.custom)
            }
        }
    }
    
    /**
     * Uses only the last six characters, so "#1A2B3C" and "FF1A2B3C" both read "1A2B3C". "000000"
     * gives 0 and is dark; "FFFFFF" gives about 252.7, which is not below 192, so it is not dark.
     * Short or non-hex input returns false.
     */
    open fun isDarkColor(rrggbb: String): Boolean {
        return try {
            if ((rrggbb.length) >= 6) {
                val rgb = rrggbb.substring(rrggbb.length - 6)
                return (rgb.substring(0, 2).toInt(16) * 0.299 +
                        rgb.substring(2, 4).toInt(16) * 0.578 +
                        rgb.substring(4, 6).toInt(16) * 0.114) < 192.0
            }
            false
        } catch (e: Exception) {
            false
        }
    }
    
    private fun launchApplet(appId: String, forceLoad: Boolean, pageUrl: String?, isLocal: Boolean) {
        val isDebugUrl = pageUrl?.let { isDebugUrl(it) } ?: false
        if (urlMapper == null) urlMapper = ECAppletStorageApi.templateFnMap[appId]
        
        AppLauncher(viewModelScope, appId, pageUrl, urlMapper).apply {
            setOnSuccess {
                // Remote launches reassert LOADING on each progress step; local ones keep CONTENT.
                // A reset posts LOADING in both cases.
                if (!isLocal) viewStateLiveData.postValue(ViewState.LOADING)
                progressLiveData.postValue(it.progress / 100 * 99)
            }
            setOnFinish {
                if (!isLocal) viewStateLiveData.postValue(ViewState.LOADING)
                progressLiveData.postValue(it.progress / 100 + 99)
            }
            setOnError {
                // A "timeout" message is replaced with the app's localized network-timeout text.
                errorLiveData.postValue(Exception(if (it.message == "timeout") AppContext.application.getString(R.string.ec_error_network_timeout) else it.message))
                viewStateLiveData.postValue(ViewState.UNKNOWN_ERROR)
            }
            setOnDetailLoaded {
                appletDetailLiveData.postValue(it)
                h5DetailLiveData.postValue(it)
            }
            setOnConfigLoaded {
                configLiveData.postValue(it)
            }
            setOnReset {
                viewStateLiveData.postValue(ViewState.LOADING)
            }
        }.launch(isLocal, forceLoad, isDebugUrl) { url ->
            Timber.tag("EC").d(LogFormatter.format("launching >> $url"))
            launchUrlLiveData.postValue(url)
        }
    }
    
    /**
     * Each element is written back to JSON text and decoded as a String, so a number such as 1
     * becomes "1". An object element throws JsonSyntaxException, which stops the loop and returns
     * the items gathered so far.
     */
    open fun parseStringList(jsonArray: JsonArray): List<String>? {
        val gson = Gson()
        val iterator = jsonArray.iterator()
        val result: MutableList<String> = ArrayList()
        try {
            while (iterator.hasNext()) {
                val item = iterator.next()
                val str = item.toString()
                val entity: String = gson.fromJson(str, String::class.java)
                result.add(entity)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return result
    }
    
    fun updateConfigs(appId: String?) {
        if (appId.isNullOrEmpty()) return
        
        viewModelScope.launch {
            // Reads the "config" entry from this applet's own store. An empty string posts
            // nothing, and JSON that does not parse is only printed.
            val config = MmkvStore.create(appId).getString("config")
            if (config.length > 0) {
                try {
                    configLiveData.postValue(Gson().fromJson(config, ECConfigBean::class.java))
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
