/*
 * Implements the bridge calls a web or Weex page can invoke: checking which bridge APIs are
 * available, clearing caches, copying to the clipboard, opening other apps, links or settings,
 * showing GPS signal strength, and starting or stopping location tracking. Each call takes
 * optional JSON params and an optional callback, and reports through invokeSuccess or invokeError.
 * Location calls go to DelegatorHub.locationDelegator. GPS signal calls work only for a locally
 * loaded ECWebFragment whose navigation bar GPS style is "open". Cache clearing and location state
 * changes are also posted to eventLiveData, tagged with the companion's event codes, for observers
 * outside the bridge.
 */
package com.quaralia.ec.api

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.applet.WebAppManager
import app.bridge.api.BridgeApi
import app.delegate.DelegatorHub
import app.delegate.LocationState
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.remind.SignalStrength
import app.service.ServiceLocator
import app.common.AppContext
import base.framework.common.util.io.FileUtils
import app.common.device.DeviceInfo
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.domain.ECVisitCheckActiveBean
import com.quaralia.ec.serviceprovider.IECVisitServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import java.io.File

open class ECAppletRuntimeApi : BridgeApi {

    companion object {
        /**
         * Event codes sent as the first element of each eventLiveData pair. In this class the
         * second element is always an empty JsonObject.
         */
        const val EVENT_CLEAR_CACHE = 1
        const val EVENT_START_LOCATION = 2
        const val EVENT_STOP_LOCATION = 3
    }

    /**
     * Written by clearCache and by the location state observer in startLocationUpdate. postValue
     * hands each value to observers on the main thread.
     */
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject>>()

    /**
     * 拦截自定义拜访类型，若返回true表示拦截，不执行授权回调
     */
    private fun provideVisitCheckActive(lifecycleOwner: LifecycleOwner): (ECVisitCheckActiveBean) -> Unit {
        // With no provider, or when the provider does not return true, the comparison with true
        // fails, so the grant callback runs. Only an explicit true suppresses it.
        return { activeBean ->
            if (visitTypeServiceProvider?.interceptCustomVisitTypeActive(lifecycleOwner, activeBean) != true) {
                //未拦截，执行授权回调
                activeBean.onGrantedCallback()
            }
        }
    }

    /**
     * Looked up once, when the instance is created, and may be null. canIUse then checks the black
     * and white lists against an empty visit type.
     */
    val visitTypeServiceProvider: IECVisitServiceProvider? =
        ServiceLocator.loadService(IECVisitServiceProvider::class.java)

    /**
     * 判断接口可用性
     */
    open fun canIUse(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val apis = params?.get("apis")?.asJsonArray
        val curType = visitTypeServiceProvider?.provideCurrentVisitType(lifecycleOwner).orEmpty()
        val response = JsonObject()

        // A missing or empty "apis" array ends in an error, and no response object is sent.
        if (apis == null || apis.size() <= 0) {
            callback?.invokeError("empty apis")
        } else {
            apis.forEach { jsonElement ->
                var apiString = jsonElement.toString().replace("\"", "")
                if (apiString.startsWith("ejs.")) {
                    apiString = apiString.substring(4)
                }
                val parts = apiString.split(".")
                // A name without a dot cannot give both a module and a method, so it is reported
                // as unsupported (0). The key is the requested name, prefix included.
                if (parts.size < 2) {
                    //非法参数
                    response.addProperty(jsonElement.toString().replace("\"", ""), 0)
                    return@forEach
                }
                val moduleName = parts[0]
                val methodName = parts[1].replace("\"", "")

                // Only these two owner types carry an API wrapper package. For any other owner the
                // bridge is null, so every requested API reports 0.
                val apiWrapper = when (lifecycleOwner) {
                    is ECWebFragment -> {
                        lifecycleOwner.wrapperPackage
                    }

                    is ECWeexCardView -> {
                        lifecycleOwner.messageCenter?.apiWrapperPackage
                    }

                    else -> null
                }
                val bridge = apiWrapper?.findApi(moduleName)

                // The module must be registered, and it must list the method among its method
                // names.
                if (bridge == null || bridge.provideMethodNames()?.contains(methodName) != true) {
                    //不支持该接口
                    response.addProperty(jsonElement.toString().replace("\"", ""), 0)
                    return@forEach
                }
                // The blacklist is checked before the whitelist, so a visit type found in both
                // lists is rejected.
                if (bridge.provideBlackListByMethodName(methodName).contains(curType)) {
                    //在黑名单中，不支持
                    response.addProperty(jsonElement.toString().replace("\"", ""), 0)
                    return@forEach
                }
                // An empty whitelist allows every visit type. A non-empty whitelist allows only
                // the types it lists.
                if (!bridge.provideWhiteListByMethodName(methodName).isEmpty() &&
                    !bridge.provideWhiteListByMethodName(methodName).contains(curType)
                ) {
                    //不在白名单中，也不支持
                    response.addProperty(jsonElement.toString().replace("\"", ""), 0)
                    return@forEach
                }
                //支持该接口
                response.addProperty(jsonElement.toString().replace("\"", ""), 1)
            }

            // The response maps each requested name to 1 or 0. A name requested twice is written
            // to the same key.
            callback?.invokeSuccess(response)
        }
    }

    /**
     * 清空所有缓存数据
     */
    open fun clearCache(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The work is tied to the owner's lifecycle scope, so it is cancelled if the owner is
        // destroyed first.
        lifecycleOwner.lifecycleScope.launch {
            flow {
                //清空缓存目录
                FileUtils.deleteDir(File(AppContext.application.cacheDir.absolutePath))
                //清空webview缓存
                AppContext.application.deleteDatabase("webview.db")
                AppContext.application.deleteDatabase("webviewCache.db")
                // The single emitted value only signals completion. If anything upstream throws,
                // catch reports it and collect never runs.
                emit(0)
            }.flowOn(Dispatchers.IO)
                .catch { e: Throwable ->
                    callback?.invokeError(e.toString())
                }.collect {
                    // The success callback and the clear-cache event are sent only after every
                    // deletion has finished.
                    callback?.invokeSuccess()
                    eventLiveData.postValue(Pair(EVENT_CLEAR_CACHE, JsonObject()))
                }
        }
    }

    /**
     * 剪贴板api
     */
    open fun clipboard(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing "text" passes null on to copyToClipboard, and success is reported without
        // checking the copy.
        val text = params?.get("text")?.asString
        DeviceInfo.copyToClipboard(AppContext.application, text)
        callback?.invokeSuccess()
    }

    /**
     * 关闭gps信号，仅在配置了导航栏中开启后gps信息后支持
     */
    open fun closeGPSSignals(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val notSupportedText = AppContext.application.getString(R.string.ec_error_not_supported_for_current_page)
        when (lifecycleOwner) {
            is ECWebFragment -> {
                if (!WebAppManager.shouldLoadLocally(lifecycleOwner)) {
                    callback?.invokeError(notSupportedText)
                    return
                }
                // If no config has been loaded yet, the value is null, the comparison fails, and
                // the call ends with the permission error.
                val configBean = lifecycleOwner.viewModel.configLiveData.value
                if (configBean?.window?.navigationBarGPSStyle != "open") {
                    callback?.invokeError(AppContext.application.getString(R.string.ec_error_permission_not_granted))
                    return
                }
                // Turning the signal off means setting the indicator to OFF. Unlike
                // updateGPSSignals, this needs no params.
                lifecycleOwner.remindDelegator.updateGpsStrength(SignalStrength.OFF)
                callback?.invokeSuccess()
            }

            else -> {
                callback?.invokeError(notSupportedText)
            }
        }
    }

    /**
     * 获取定位
     */
    open fun getGeolocation(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        runCatching {
            // When no location delegator is bound, the safe call yields null and the elvis reports
            // the bind error. runCatching turns any exception thrown while requesting into an
            // error callback.
            DelegatorHub.locationDelegator?.requestLocation(lifecycleOwner, params, callback)
                ?: callback?.invokeError(AppContext.application.getString(R.string.ec_error_bind_delegator))
        }.onFailure {
            it.printStackTrace()
            callback?.invokeError(it.toString())
        }
    }

    /**
     * 判断是否安装了某个app
     */
    open fun isApplicationExist(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing packageName leaves pkgInfo null, and an uninstalled package throws
        // NameNotFoundException. Both give isExist 0, and the callback always succeeds.
        val packageName = params?.get("packageName")?.asString
        val resultJson = JsonObject()
        try {
            val pkgInfo = packageName?.let {
                AppContext.application.packageManager.getApplicationInfo(it, 0)
            }
            resultJson.addProperty("isExist", if (pkgInfo == null) 0 else 1)
        } catch (e: PackageManager.NameNotFoundException) {
            resultJson.addProperty("isExist", 0)
        }
        callback?.invokeSuccess(resultJson)
    }

    /**
     * 启动第三方App
     */
    open fun launchApp(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appPkg = params?.get("packageName")?.asString
        val appCls = params?.get("className")?.asString
        val appAction = params?.get("actionName")?.asString
        val appScheme = params?.get("scheme")?.asString
        val appData = params?.get("data")?.asString

        this.runCatching {
            // Only the first non-empty field among packageName, actionName and scheme is used. For
            // example, if both a package and a scheme are given, the scheme is ignored.
            val intent: Intent? = when {
                !appPkg.isNullOrEmpty() -> {
                    // className is passed along with the package. A null result from
                    // getLaunchIntent falls through to the parameter error below.
                    DeviceInfo.getLaunchIntent(AppContext.application, appPkg, appCls)
                }

                !appAction.isNullOrEmpty() -> {
                    Intent(appAction)
                }

                !appScheme.isNullOrEmpty() -> {
                    var url = appScheme
                    if (url.endsWith("://")) {
                        // scheme 已以 :// 结尾，直接追加 data
                        if (!appData.isNullOrEmpty()) {
                            url = "$url?$appData"
                        }
                    } else {
                        // 无 query 时补全 :// 后追加 data
                        if (!appData.isNullOrEmpty() && !url.contains("?")) {
                            url = if (url.contains("://")) "$url?$appData" else "$url://?$appData"
                        }
                    }
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }

                else -> {
                    null
                }
            }

            if (intent == null) {
                callback?.invokeError("request parameter error")
                // runCatching is inline, so this return leaves launchApp itself and skips both
                // startActivity and the success callback.
                return
            }

            // Data is attached as an extra on every branch. For a scheme it therefore appears both
            // in the URI query and in the extra.
            if (!appData.isNullOrEmpty()) {
                intent.putExtra("data", appData)
            }
            // The activity is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that. Without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.application.startActivity(intent)
            callback?.invokeSuccess()

        }.onFailure { throwable ->
            throwable.printStackTrace()
            callback?.invokeError(throwable.message.orEmpty())
        }
    }

    /**
     * 跳转到手机系统设置页
     */
    open fun openSetting(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Success is reported as soon as the settings screen has been started; the call does not
        // wait for the user to do anything.
        val intent = Intent(Settings.ACTION_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContext.application.startActivity(intent)
        callback?.invokeSuccess()
    }

    /**
     * 使用外部浏览器打开链接
     */
    open fun openUrl(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        this.runCatching {
            val linkUrl = params?.get("url")?.asString
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // A missing url, or no app that can handle the link, makes these calls throw.
            // runCatching reports the exception message as an error.
            intent.setData(Uri.parse(linkUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.application.startActivity(intent)
            callback?.invokeSuccess()
        }.onFailure { throwable ->
            throwable.printStackTrace()
            callback?.invokeError(throwable.message.orEmpty())
        }
    }

    /**
     * 开始定位
     */
    open fun startLocationUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A request made while tracking is already STARTING is rejected at once, before the
        // delegator is called.
        if (DelegatorHub.locationDelegator?.stateLiveData?.value == LocationState.STARTING) {
            callback?.invokeError(AppContext.application.getString(R.string.ec_error_location_using))
            return
        }
        this.runCatching {
            DelegatorHub.locationDelegator?.startTracking(lifecycleOwner, params, callback)
                ?: callback?.invokeError(AppContext.application.getString(R.string.ec_error_bind_delegator))
            // Removing this owner's earlier observers first keeps a repeated start from adding
            // another observer, which would post every event once per observer.
            DelegatorHub.locationDelegator?.stateLiveData?.removeObservers(lifecycleOwner)
            DelegatorHub.locationDelegator?.stateLiveData?.observe(lifecycleOwner) { state ->
                when (state) {
                    LocationState.STARTING -> {
                        // The location state is mirrored into eventLiveData. LiveData also
                        // delivers the current value to a newly added active observer, so an
                        // already STARTING state posts this event right away.
                        eventLiveData.postValue(Pair(EVENT_START_LOCATION, JsonObject()))
                    }

                    LocationState.STOPPING -> {
                        eventLiveData.postValue(Pair(EVENT_STOP_LOCATION, JsonObject()))
                    }

                    else -> {
                        //nothing to do
                    }
                }
            }
        }.onFailure { throwable ->
            throwable.printStackTrace()
            callback?.invokeError(throwable.toString())
        }
    }

    /**
     * 停止定位
     */
    open fun stopLocationUpdate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        this.runCatching {
            // The STOPPING event is posted only by the observer registered in startLocationUpdate,
            // and only while that owner is still active.
            DelegatorHub.locationDelegator?.stopTracking(lifecycleOwner, params, callback)
                ?: callback?.invokeError(AppContext.application.getString(R.string.ec_error_bind_delegator))
        }.onFailure { throwable ->
            throwable.printStackTrace()
            callback?.invokeError(throwable.toString())
        }
    }

    /**
     * 更新gps信号强度，仅在配置了导航栏中开启后gps信息后支持
     */
    open fun updateGPSSignals(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val notSupportedText = AppContext.application.getString(R.string.ec_error_not_supported_for_current_page)
        when (lifecycleOwner) {
            is ECWebFragment -> {
                if (!WebAppManager.shouldLoadLocally(lifecycleOwner)) {
                    callback?.invokeError(notSupportedText)
                    return
                }
                val configBean = lifecycleOwner.viewModel.configLiveData.value
                if (configBean?.window?.navigationBarGPSStyle != "open") {
                    callback?.invokeError(AppContext.application.getString(R.string.ec_error_permission_not_granted))
                    return
                }
                val strength = params?.get("strength")?.asInt
                if (strength == null) {
                    callback?.invokeError("request parameter error")
                    return
                }
                // Strength 0, 1 and 2 map to no signal, weak and strong. Any other number, such as
                // 3 or -1, turns the indicator OFF.
                val signal = when (strength) {
                    0 -> SignalStrength.NO_SIGNAL
                    1 -> SignalStrength.WEAK
                    2 -> SignalStrength.STRONG
                    else -> SignalStrength.OFF
                }
                lifecycleOwner.remindDelegator.updateGpsStrength(signal)
                callback?.invokeSuccess()
            }

            else -> {
                callback?.invokeError(notSupportedText)
            }
        }
    }
}
