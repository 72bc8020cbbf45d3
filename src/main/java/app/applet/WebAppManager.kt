package app.applet

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import app.activity.ActivityTracker
import app.common.AppContext
import app.delegate.DelegatorHub
import app.download.AssetPreloader
import app.floating.FloatingLifecycleCallbacks
import app.hotreload.WeexEngineHelper
import app.ide.SocketDebugLifecycleCallbacks
import app.ide.SocketManager
import app.log.LogTree
import app.storage.StoragePaths
import app.tab.home.TabHomeFragment
import app.ui.log.NativeWebFragment
import app.webview.WebViewPool
import com.quaralia.ec.core.receiver.ECBroadCastReceiver
import com.quaralia.ec.view.ECWebFragment
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import log.core.Logger2

object WebAppManager {

    /**
     * Filled on the first `init` and reused after that; `getCurrentActivity` returns null until
     * then.
     */
    private var lifecycleCallback: ActivityTracker? = null

    /**
     * Created once by `registerConnectivityReceiver`; while it is null, `addCallback` and
     * `removeCallback` are silently skipped.
     */
    private var connectivityReceiver: ECBroadCastReceiver? = null

    /**
     * These three flags are private and never reassigned in this object, so their getters always
     * return true, true and 10000.
     */
    @JvmStatic
    private var debugFlag = true
    @JvmStatic
    private var cacheEnabled = true
    @JvmStatic
    private var timeoutMs = 10000

    /**
     * Each `isMainProcess` call resolves the process name again. Weex and the floating callbacks
     * are set up only in the main process, while MMKV is initialized here only outside it.
     * `processName` defaults to "framework" and is passed only to the asset preloader.
     */
    fun init(application: Application, processName: String? = "framework") {
        if (isMainProcess()) {
            WeexEngineHelper.initWeex(application)
            application.registerActivityLifecycleCallbacks(FloatingLifecycleCallbacks())
        }
        AssetPreloader.preload(processName)
        application.registerActivityLifecycleCallbacks(SocketDebugLifecycleCallbacks())
        // Reuses any tracker already created, so `getCurrentActivity` always reads the instance
        // registered here.
        application.registerActivityLifecycleCallbacks(
            lifecycleCallback ?: ActivityTracker().also { lifecycleCallback = it }
        )
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
        }

        if (!isMainProcess()) {
            MMKV.initialize(application)
        }

        Logger2.plant(LogTree())
        DelegatorHub.bindDelegators()
        WebViewPool.schedulePrewarm()
        SocketManager.initSsl()
        // Registration goes through `AppContext.application?`, so if that is null no receiver is
        // registered, but the field is still set.
        registerConnectivityReceiver()

    }

    private const val ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
    private fun registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = ECBroadCastReceiver()
            val filter = IntentFilter().apply {
                addAction(ACTION_CONNECTIVITY_CHANGE)
            }
            AppContext.application?.registerReceiver(connectivityReceiver, filter)
        }
    }
    fun removeCallback(key: String) {
        connectivityReceiver?.removeCallback(key)
    }
    fun addCallback(key: String, callback: (networkStatus: HashMap<String, Int>) -> Unit) {
        connectivityReceiver?.addCallback(key, callback)
    }

    /**
     * Splits on '&' and then '=', keeping only the first two parts and doing no decoding. For
     * example, "a=1=2&flag&a=3" gives {a=3, flag=""}, because a repeated key keeps its last value
     * and a bare key maps to an empty string. Values are always Strings even though the map is
     * typed Any.
     */
    fun parseParams(paramsStr: String): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (paramsStr.isEmpty()) return params

        val split = paramsStr.split("&")
        for (item in split) {
            val kv = item.split("=")
            val key = kv.first()
            val value = if (kv.size > 1) kv[1] else ""
            params[key] = value
        }
        return params
    }

    fun getDebugFlag(): Boolean = debugFlag
    fun isCacheEnabled(): Boolean = cacheEnabled
    fun getTimeoutMs(): Int = timeoutMs
    /**
     * The first non-empty result wins, and an empty string comes back only when all three lookups
     * fail.
     */
    fun getCurrentProcessName(): String {
        var currentProcessName = getProcessNameFromReflection()
        if (currentProcessName.isNotEmpty()) return currentProcessName

        currentProcessName = getProcessNameFromActivityManager()
        if (currentProcessName.isNotEmpty()) return currentProcessName

        return getProcessNameFromProc()
    }
    /**
     * Finds the running process entry whose pid matches this process; a null list, no match or any
     * exception yields "".
     */
    fun getProcessNameFromActivityManager(): String {
        return try {
            val manager = AppContext.application
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val processes = manager.runningAppProcesses
            if (processes.isNullOrEmpty()) return ""
            val pid = android.os.Process.myPid()

            processes.firstOrNull { it.pid == pid && it.processName != null }?.processName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
    /**
     * `trim { it <= ' ' }` also strips NUL padding, because its code is below a space. If the file
     * is empty, `readLine` returns null, and the resulting exception is caught and turned into "".
     */
    fun getProcessNameFromProc(): String {
        return try {
            val reader = BufferedReader(
                FileReader(File("/proc/${android.os.Process.myPid()}/cmdline"))
            )
            val line = try {
                reader.readLine().trim { it <= ' ' }
            } finally {
                reader.close()
            }
            line
        } catch (e: Exception) {
            ""
        }
    }
    /**
     * Walks `Application.mLoadedApk`, then `mActivityThread`, then calls `getProcessName()`.
     * `getField` finds only public fields, and any lookup or cast failure returns "".
     */
    fun getProcessNameFromReflection(): String {
        return try {
            val loadedApkField = AppContext.application.javaClass.getField("mLoadedApk")
            loadedApkField.isAccessible = true
            val loadedApk = loadedApkField.get(AppContext.application)

            val activityThreadField = loadedApk.javaClass.getDeclaredField("mActivityThread")
            activityThreadField.isAccessible = true
            val activityThread = activityThreadField.get(loadedApk)

            val getProcessName = activityThread.javaClass.getDeclaredMethod("getProcessName")
            getProcessName.invoke(activityThread) as String
        } catch (e: Exception) {
            ""
        }
    }
    fun getCurrentActivity(): Activity? {
        return lifecycleCallback?.getTopActivity()
    }
    fun isH5Url(url: String?): Boolean {
        return !url.isNullOrEmpty() && url.replace("\ufeff", "").startsWith("h5://")
    }
    /**
     * A case-sensitive substring test, so "weex" anywhere in the URL, including the query,
     * matches.
     */
    fun isWeexUrl(url: String?): Boolean {
        return !url.isNullOrEmpty() && url.contains("weex")
    }
    /**
     * Matches either ".local" anywhere, or a file URL under `appsDir` whose part between `appsDir`
     * and ".html" has at most one '/'. For example, "demo/index" passes, but "a/b/index" does not.
     */
    fun isLocalFileUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        if (url.contains(".local")) return true

        if (url.contains("file://${StoragePaths.appsDir}")) {
            val path = url.substringBefore(".html")
                .substringAfter("file://${StoragePaths.appsDir}")
            if (path.isNotEmpty() && path.count { it == '/' } <= 1) return true
        }

        return false
    }
    fun parseUrlModel(url: String): UrlModel {
        val model = UrlModel()
        var weexBase = url
        var weexParams = ""
        model.setOriginUrl(url)

        if (url.contains("?")) {
            val split = url.split("?")
            weexBase = split.first()
            weexParams = split.last()
        }

        // The card pattern is matched but its result is not used
        Regex("h5://weex-([\\w\\-]*)").find(weexBase)

        // Patterns are tried in this order and the first match returns, so a URL with both ".weex"
        // and ".debug" gets Weex mode with debug set to true.
        Regex("h5://([\\w\\-]*).weex").find(weexBase)
            ?.also {
                model.setMode(UrlModelType.ECMiniURLModelTypeWeex)
                model.setToPath(weexBase.replace(it.value, ""))
                model.setDebug(weexBase.contains(".debug"))
                model.setParams(parseParams(weexParams))
                model.setAppId(it.value.replace("h5://", "")
                    .replace(".local", "")
                    .replace(".debug", "")
                    .replace(".ecdebug:inner", ""))
                return model
            }

        // Script entry URLs also get Weex mode, but only when the ".weex" pattern did not match.
        Regex("h5://([\\w\\-]*).js").find(weexBase)
            ?.also {
                model.setMode(UrlModelType.ECMiniURLModelTypeWeex)
                model.setToPath(weexBase.replace(it.value, ""))
                model.setDebug(weexBase.contains(".debug"))
                model.setParams(parseParams(weexParams))
                model.setAppId(it.value.replace("h5://", "")
                    .replace(".local", "")
                    .replace(".debug", "")
                    .replace(".ecdebug:inner", ""))
                return model
            }

        // Local mode; `toPath` is what remains of the base after removing the matched host
        // fragment.
        Regex("h5://([\\w\\-]*).local").find(weexBase)
            ?.also {
                model.setMode(UrlModelType.ECMiniURLModelTypeLocal)
                model.setToPath(weexBase.replace(it.value, ""))
                model.setDebug(weexBase.contains(".debug"))
                model.setParams(parseParams(weexParams))
                model.setAppId(it.value.replace("h5://", "")
                    .replace(".local", "")
                    .replace(".debug", "")
                    .replace(".ecdebug:inner", ""))
                return model
            }

        Regex("h5://([\\w\\-]*).debug").find(weexBase)
            ?.also {
                model.setMode(UrlModelType.ECMiniURLModelTypeDebug)
                model.setToPath(weexBase.replace(it.value, ""))
                model.setDebug(weexBase.contains(".debug"))
                model.setParams(parseParams(weexParams))
                model.setAppId(it.value.replace("h5://", "")
                    .replace(".local", "")
                    .replace(".debug", "")
                    .replace(".ecdebug:inner", ""))
                return model
            }

        // The mode is Debug, but `debug` still depends only on whether ".debug" appears in the
        // base.
        Regex("h5://([\\w\\-]*).ecdebug:inner").find(weexBase)
            ?.also {
                model.setMode(UrlModelType.ECMiniURLModelTypeDebug)
                model.setToPath(weexBase.replace(it.value, ""))
                model.setDebug(weexBase.contains(".debug"))
                model.setParams(parseParams(weexParams))
                model.setAppId(it.value.replace("h5://", "")
                    .replace(".local", "")
                    .replace(".debug", "")
                    .replace(".ecdebug:inner", ""))
                return model
            }

        Regex("h5://([\\w\\-]*)").find(weexBase)
            ?.also {
                model.setToPath(weexBase.replace(it.value, ""))
                model.setDebug(weexBase.contains(".debug"))
                model.setParams(parseParams(weexParams))
                model.setAppId(it.value.replace("h5://", "")
                    .replace(".local", "")
                    .replace(".debug", "")
                    .replace(".ecdebug:inner", ""))
            }

        return model
    }

    /**
     * Checks run in order and the first true wins. A null fragment passes through every null-safe
     * check and returns false.
     */
    fun shouldLoadLocally(fragment: ECWebFragment?): Boolean {
        if (fragment is TabHomeFragment) return true
        // A live fragment that already holds a launch URL always loads locally, whatever its
        // `pageUrl` is.
        if (fragment != null && !fragment.isDetached && fragment.viewModel.launchUrlLiveData.value != null) return true
        if (fragment is NativeWebFragment && fragment.appId?.isNotEmpty() == true) return true
        if (fragment?.pageUrl.isNullOrEmpty() && fragment?.appId?.isNotEmpty() == true) return true

        val url = fragment?.pageUrl
        // Accepts file URLs under `appsDir`, excluding ones that end in ".html?".
        if (url?.replace("\ufeff", "")?.startsWith("file://") == true &&
            !url.endsWith(".html?") &&
            url.contains(StoragePaths.appsDir)) return true

        if (url?.replace("\ufeff", "")?.startsWith("h5://") == true) return true
        if (url?.contains("local://") == true) return true
        if (url?.contains(".local") == true) return true
        // Any URL without a scheme separator, such as "index.html", is treated as local.
        if (url != null && !url.contains("://")) return true

        return false
    }
    fun isAliveInPackage(): Boolean = isAliveProcess()
    /**
     * True for a process name that starts with the package name and contains "ECAlive", such as
     * the package name followed by ":ECAlive".
     */
    fun isAliveProcess(): Boolean {
        val currName = getCurrentProcessName()
        val packageName = AppContext.application.packageName
        return currName.startsWith(packageName) && currName.contains("ECAlive")
    }

    /**
     * Requires an exact match, so suffixed secondary processes, or a failed lookup that returns
     * "", give false.
     */
    fun isMainProcess(): Boolean {
        return getCurrentProcessName() == AppContext.application.packageName
    }

    /**
     * `code` is a plain constructor parameter, not a property, so it cannot be read from the
     * constants.
     */
    enum class UrlModelType(code: Int) {
        ECMiniURLModelTypeNormal(0),
        ECMiniURLModelTypeDebug(1),
        ECMiniURLModelTypeLocal(2),
        ECMiniURLModelTypeWeb(3),
        ECMiniURLModelTypeWeex(4),
        ECMiniURLModelTypeWeexCard(5)
    }

    /**
     * A mutable holder filled by `parseUrlModel`. Only `appId` has a getter, so the other fields
     * are visible only through `toString`.
     */
    class UrlModel {
        private var originUrl: String = ""
        fun setOriginUrl(value: String) { originUrl = value }
        private var appId: String = ""
        fun getAppId(): String = appId
        fun setAppId(value: String) { appId = value }

        private var toPath: String = ""
        fun setToPath(value: String) { toPath = value }

        private var params: HashMap<String, Any>? = null
        fun setParams(value: HashMap<String, Any>?) { params = value }

        private var mode: UrlModelType = UrlModelType.ECMiniURLModelTypeNormal
        fun setMode(value: UrlModelType) { mode = value }

        private var debug: Boolean = false
        fun setDebug(value: Boolean) { debug = value }

        override fun toString(): String {
            return "originURL=$originUrl, appid=$appId, toPath=$toPath, params=$params, mode=$mode, isDebug=$debug"
        }
    }

}
