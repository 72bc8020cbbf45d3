/*
 * Resolves the local entry URL for an applet and hands it to a caller, downloading, verifying and
 * unpacking the applet package when needed. launch picks one of four paths: network-only debug,
 * local mode, cached config (checked now or refreshed after display), or no cache. Each path ends
 * either by building an index URL from a stored config or by running solveActionsFromInitConfigs,
 * which downloads the zip, checks its MD5, unzips it, stores plugin.json as the config and copies
 * the files into a versioned directory. The config is read back from a key-value store keyed by
 * the applet id, so loadPluginConfig must write it before it is read. appId, url and forceLocal
 * are mutable state shared by these steps, and buildIndexUrl rewrites them.
 */
package app.card.launcher

import app.common.AppContext
import framework.modules.core.util.encrypt.KeyDeriver
import app.download.AppTimingRecord
import app.download.Downloader
import app.download.OfflineFileUtils
import app.download.ZipExtractor
import app.download.progress.DownloadProgress
import app.network.NetworkClient
import app.service.ServiceLocator
import app.storage.StoragePaths
import app.storage2.JsonDbRepository
import app.storage2.MmkvStore
import com.quaralia.ec.R
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import log.core.LogFormatter
import timber.log.Timber
import java.io.File
import java.net.UnknownHostException
import java.security.GeneralSecurityException

/**
 * 小程序启动器
 * 负责处理应用的下载、解压、缓存管理及启动前的逻辑校验
 */
class AppLauncher(private val coroutineScope: CoroutineScope, private var appId: String, private var url: String?, private var urlMapper: ((String) -> String?)?) {
    // 基础地址配置
    companion object {
        /**
         * Shared by every instance; when null or empty, getPlatformRestUrl falls back to the
         * common info provider.
         */
        private var platformRestUrl: String? = ""
        private var fallbackUrl: String? = ""

        fun getFallbackUrl(): String? = fallbackUrl

        /**
         * Takes the stored base, or the provider's value when that is empty, and adds a missing
         * trailing slash, so "x/api" becomes "x/api/"; a null or empty result is returned
         * unchanged.
         */
        fun getPlatformRestUrl(): String? {
            var url = platformRestUrl
            if (url.isNullOrEmpty()) {
                url = ServiceLocator.loadService(IECInternalCommonInfoProvider::class.java)?.platformRestUrl
            }
            return if (!url.isNullOrEmpty() && !url.endsWith("/")) {
                "$url/"
            } else {
                url
            }
        }

        fun setPlatformRestUrl(url: String?) {
            platformRestUrl = url
            NetworkClient.resetService()
        }
    }

    // 回调集合
    private var onReset: (() -> Unit)? = null
    /**
     * Receives unzip progress; it is separate from launch's onFinish parameter, which receives the
     * final URL.
     */
    private var onFinish: ((DownloadProgress) -> Unit)? = null
    private var onDetailLoaded: ((ECAppletDetailEntity) -> Unit)? = null
    private var onConfigLoaded: ((ECConfigBean) -> Unit)? = null
    /**
     * Receives download progress; like onFinish, it is not called during silent updates.
     */
    private var onSuccess: ((DownloadProgress) -> Unit)? = null
    /**
     * launch passes errors here unchanged, while forceLaunch passes them through mapError first.
     */
    private var onError: ((Throwable) -> Unit)? = null

    // 状态标记
    private var forceLocal = false

    /**
     * 判断是否为 WEEX 应用
     */
    private fun isWeex(): Boolean = appId.startsWith("weex-") || appId.endsWith(".weex")

    /**
     * 根据应用类型获取日志 TAG
     */
    private fun getLogTag(): String = "EC_Launcher_" + (if (isWeex()) "weex_" else "mp_") + appId

    /**
     * 本地模式下将 ID 转换为本地模式 ID (后缀 .local)
     */
    private fun toLocalId(id: String): String = if (forceLocal && !id.endsWith(".local")) "$id.local" else id

    /**
     * 核心入口：开始启动小程序
     * 逻辑分支：网络调试模式 -> 本地模式 -> 网络缓存同步模式
     */
    fun launch(
        isLocalMode: Boolean = false,
        isRealtime: Boolean = false,
        isNetworkOnly: Boolean = false,
        onFinish: ((String) -> Unit)?
    ) {
        // The flow body runs on IO, while catch and collect run in coroutineScope's context; each
        // path emits exactly one URL unless it throws.
        coroutineScope.launch {
            flow<String> {
                if (isNetworkOnly) {
                    // isDev sends editiontype 0; the "_debug" suffix then gives download, unzip
                    // and storage a separate id, and appId keeps that suffix for later calls on
                    // this instance.
                    val detail = getMpDetailFromNetwork(true)
                    appId += "_debug"
                    solveActionsFromInitConfigs(this, detail, false)
                    return@flow
                }

                // forceLocal must be set before toLocalId so the store key gets ".local":
                // "demo.weex" in local mode reads the store "demo.local".
                if (isLocalMode) forceLocal = true
                val cachedConfigJson = MmkvStore.create(toLocalId(appId).replace(".weex", "")).getString("config")

                // 本地模式分支
                if (isLocalMode) {
                    Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 本地小程序逻辑"))
                    if (cachedConfigJson.isEmpty()) {
                        // For appId "demo.weex" this loads "<apps>demo/local/plugin.json".
                        loadPluginConfig(StoragePaths.appsDir + appId.replace(".local", "").replace(".weex", "") + "/local")
                    }
                    // The config is read again because loadPluginConfig may have just written it;
                    // an empty string makes Gson return null, which raises the empty-config error.
                    val localConfig = Gson().fromJson(
                        MmkvStore.create(toLocalId(appId).replace(".weex", "")).getString("config"),
                        ECConfigBean::class.java
                    ) ?: throw IllegalArgumentException(AppContext.application.getString(R.string.ec_error_empty_config))

                    // isPageDebug true makes buildIndexUrl set forceLocal and resolve into the
                    // "local" directory.
                    emit(buildIndexUrl(localConfig, true))
                    return@flow
                }

                if (cachedConfigJson.isNotEmpty()) {
                    // 场景1：已存在本地缓存
                    Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 非本地小程序-本地存在缓存"))
                    val config = Gson().fromJson(cachedConfigJson, ECConfigBean::class.java)

                    // A network check runs before display when the cached config says "realtime"
                    // or the caller asks for it.
                    if (config.updateType == "realtime" || isRealtime) {
                        if (url?.startsWith("file://") != true) onReset?.invoke()
                        try {
                            // 尝试网络校验
                            val detail = getMpDetailFromNetwork(false)
                            // Matching non-empty versions reuse the installed files and only
                            // refresh the stored detail; a null or empty cached version always
                            // triggers a full download.
                            if (!config.version.isNullOrEmpty() && config.version == detail.version) {
                                updateDetailConfigs(detail)
                                emit(buildIndexUrl(config, false))
                            } else {
                                solveActionsFromInitConfigs(this, detail, silent = false)
                            }
                        } catch (e: Throwable) {
                            // Any failure in the check or the download falls back to the cached
                            // config, so the older installed version is shown.
                            Timber.tag(getLogTag()).w(LogFormatter.format("$appId >> 非本地小程序-有缓存但网络错误, 加载缓存"))
                            e.printStackTrace()
                            emit(buildIndexUrl(config, false))
                        }
                    } else {
                        // 静默加载流程
                        emit(buildIndexUrl(config, false))
                        // The cached URL is emitted first; the refresh is a separate job in
                        // coroutineScope that continues after this flow finishes, and its errors
                        // are only logged.
                        coroutineScope.launch(Dispatchers.IO) { refreshConfig(config) }
                    }
                } else {
                    // 场景2：无本地缓存，强制网络加载
                    Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 非本地小程序-本地没有缓存"))
                    // With no cache there is no fallback, so network or download failures reach
                    // onError.
                    val detail = getMpDetailFromNetwork(false)
                    solveActionsFromInitConfigs(this, detail, silent = false)
                }
            }
            .flowOn(Dispatchers.IO)
            .catch { e ->
                e.printStackTrace()
                onError?.invoke(e)
            }
            .collect { url ->
                onFinish?.invoke(url)
            }
        }
    }

    /**
     * 强制从网络拉取最新资源并启动
     */   
    fun forceLaunch(onFinish: ((String) -> Unit)?) {
        // Ignores any cached config and always downloads and installs the current release.
        coroutineScope.launch {
            flow<String> {
                val detail = getMpDetailFromNetwork(false)
                solveActionsFromInitConfigs(this, detail, silent = false)
            }.flowOn(Dispatchers.IO).catch { e ->
                e.printStackTrace()
                // Unlike launch, errors pass through mapError before reaching onError.
                onError?.invoke(mapError(e))
            }.collect { url ->
                onFinish?.invoke(url)
            }
        }
    }

    // --- 私有功能实现 ---
    private fun mapError(e: Throwable): Throwable {
        // UnknownHostException and GeneralSecurityException become new exceptions with localized
        // messages and no cause attached; anything else passes through as is.
        return when (e) {
            is UnknownHostException -> Exception(AppContext.application.getString(R.string.ec_error_network_failed))
            is GeneralSecurityException -> Exception(AppContext.application.getString(R.string.ec_error_security_exception))
            else -> e
        }
    }

    /**
     * 处理带有 query 参数的 URL 拼接
     */
    private fun appendQuery(target: String): String {
        val query = url?.takeIf { it.contains("?") }?.substringAfter("?") ?: ""
        if (query.isEmpty()) return target
        return if (target.contains("?")) "$target&$query" else "$target?$query"
    }

    /**
     * 从平台获取小程序元数据详情
     */
    private suspend fun getMpDetailFromNetwork(isDev: Boolean = false): ECAppletDetailEntity {
        val body = JsonObject().apply {
            addProperty("appkey", appId)
            addProperty("editiontype", if (isDev) 0 else 1)
        }
        val res = NetworkClient.api.getMpDetail(body)
        // Any status code other than 1 is thrown with the server's text, so onDetailLoaded fires
        // only for successful responses.
        if (res.status.code != 1) throw Exception(res.status.text)
        val entity = res.custom
        onDetailLoaded?.invoke(entity)
        return entity
    }

    /**
     * 核心解析逻辑：处理资源下载、校验、存储
     */
    private suspend fun solveActionsFromInitConfigs(
        flow: FlowCollector<String>?, 
        entity: ECAppletDetailEntity, 
        silent: Boolean
    ) {
        Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> " + if (silent) "静默更新逻辑" else "实时更新逻辑"))
        
        // Platform params are stored before the download starts, so they are written even when the
        // download or verification later fails.
        updateDetailConfigs(entity)
        if (silent.not()) onReset?.invoke()
        
        entity.appid?.let { 
            // The start and end marks bracket download, verification and unzip; no end is recorded
            // if any of them throws.
            AppTimingRecord.getInstance().startLoad(it, System.currentTimeMillis())
        }
        
        // 1. 下载资源包
        val zipPath = Downloader.downloadToCustomPath(entity.downloadurl, StoragePaths.tmpDir, "$appId.zip") {
            // Progress goes to onSuccess only for non-silent installs.
            if (!silent) onSuccess?.invoke(it)
        }
        
        // 2. 校验 MD5
        if (!verifyHash(entity.md5)) {
            throw Exception(AppContext.application.getString(R.string.ec_error_applet_resource_not_correct))
        }
        
        // 3. 解压缩
        val unzipPath = ZipExtractor.unzip(zipPath, appId) { if (!silent) onFinish?.invoke(it) }
        
        entity.appid?.let { 
            AppTimingRecord.getInstance().endLoad(it, System.currentTimeMillis())
        }
        
        entity.appid?.let { 
            // Stores the downloaded zip's size in bytes, as a string, under "perf_filesize".
            JsonDbRepository.create(it).insert("perf_filesize", File(zipPath).length().toString())
        }
        
        // 4. 加载本地配置并复制文件
        loadPluginConfig(unzipPath)
        // The version comes from the freshly written plugin.json. Appid "demo" with version "1.2"
        // installs to "<apps>demo/1.2", as "demo.weex" does. If the zip has no plugin.json, the previous config is
        // used.
        val config = Gson().fromJson(MmkvStore.create(toLocalId(appId).replace(".weex", "")).getString("config"), ECConfigBean::class.java)
        val finalAppDir = StoragePaths.appsDir + appId.replace(".weex", "") + "/" + config.version
        OfflineFileUtils.copyDirectory(unzipPath, finalAppDir)
        
        entity.appid?.let { 
            // The count is read right after the copy and then zeroed, so the next install starts
            // counting from 0.
            AppTimingRecord.getInstance().setStatus(it, OfflineFileUtils.jsFileCount)
            OfflineFileUtils.jsFileCount = 0
        }
        // 5. 返回结果或静默结束
        if (silent || flow == null) return
        flow.emit(buildIndexUrl(config, false))
    }

    /**
     * 后台静默刷新配置，不阻塞当前页面展示
     */
    private suspend fun refreshConfig(cachedConfig: ECConfigBean) {
        // Same version only refreshes the stored detail; a different version runs a full silent
        // install, and all failures are logged, never sent to onError.
        try {
            val detail = getMpDetailFromNetwork(false)
            if (!cachedConfig.version.isNullOrEmpty() && cachedConfig.version == detail.version) {
                updateDetailConfigs(detail)
            } else {
                Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 上屏后检测版本不一致"))
                solveActionsFromInitConfigs(null, detail, silent = true)
            }
        } catch (e: Throwable) {
            Timber.tag(getLogTag()).e(LogFormatter.format(e))
            e.printStackTrace()
        }
    }

    /**
     * Passes only when the server gave a non-empty MD5, the zip exists under tmpDir as
     * "<appId>.zip", and the string equals KeyDeriver.fileHash exactly; a missing MD5 always
     * fails.
     */
    private fun verifyHash(expectedMd5: String?): Boolean {
        Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 开始校验hash"))
        val isMatch = if (expectedMd5.isNullOrEmpty().not()) {
            val zipFile = File(StoragePaths.tmpDir + "/$appId.zip")
            zipFile.exists() && zipFile.isFile && expectedMd5 == KeyDeriver.fileHash(zipFile)
        } else false
        Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> hash校验" + (if (isMatch) "" else "未") + "通过"))
        return isMatch
    }

    /**
     * A null detail returns without writing anything.
     */
    private suspend fun updateDetailConfigs(detail: ECAppletDetailEntity?) {
        if (detail == null) return
        Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 初始化数据库写入平台参数"))
        
        // 更新参数表
        detail.params?.let { params ->
            params.keySet().forEach {
                // Empty or missing values are passed to urlMapper as ""; a non-null mapped value
                // overwrites that param in place before it is stored.
                val value = params[it]?.asString?.takeIf { it.isNotEmpty() } ?: ""
                urlMapper?.invoke(value)?.let { mapped -> params.addProperty(it, mapped) }
            }
            // Both stores use the id plus "_detail": the key-value store is replaced wholesale,
            // while the JSON repository is merged, so keys absent from params keep their old
            // values.
            MmkvStore.create(toLocalId(appId) + "_detail").replaceAll(params)
            val repository = JsonDbRepository.create(toLocalId(appId) + "_detail")
            val jsonObject = repository.queryJson()
            params.keySet().forEach { jsonObject.add(it, params[it]) }
            repository.replaceJson(jsonObject)
        }
        
        // 更新详细元数据数据
        Gson().toJson(detail).takeIf { it.isNullOrEmpty().not() }?.let { json ->
            JsonParser.parseString(json)?.takeIf { it.isJsonObject }?.asJsonObject?.let { obj ->
                obj.keySet().forEach {
                    // Only top-level primitive fields of the serialized detail are stored as
                    // strings in the applet's store; nested objects and arrays are skipped.
                    obj[it]?.takeIf { v -> v.isJsonPrimitive }?.let { v -> MmkvStore.create(toLocalId(appId)).putString(it, v.asString) }
                }
            }
        }
    }

    /**
     * 构建小程序入口索引地址
     */
    private fun buildIndexUrl(bean: ECConfigBean, isPageDebug: Boolean): String {
        // forceLocal is reset on every call, overriding setForceLocal and the local-mode flag,
        // unless the ".local" check below sets it again.
        forceLocal = isPageDebug
        onConfigLoaded?.invoke(bean)
        
        var targetIndex: String?
        // 带 .local 标记的应用：去掉后缀并强制本地模式
        if (appId.contains(".local") || url?.contains("$appId.local") == true) {
            forceLocal = true
            appId = appId.replace(".local", "")
            url = url?.replace("$appId.local", appId)
        }
        if (url?.startsWith("file://") == true) {
            Timber.tag(getLogTag()).i(LogFormatter.format("file协议地址, 直接执行加载: $url"))
            return url as String
        }
        
        val originUrl = bean.indexURL
        if (url.isNullOrEmpty().not() && url!!.startsWith("h5://$appId")) {
            val raw = url!!.replace("h5://$appId", "")
            if (raw.contains(".html")) {
                var processed = url!!.replace("h5://", "file://" + StoragePaths.appsDir)
                    .replaceFirst(appId, if (!forceLocal && !bean.version.isNullOrEmpty()) "$appId/${bean.version}" else "$appId/local")
                
                val html = File(processed.substringBeforeLast(".html") + ".html")
                if (html.exists()) {
                    Timber.tag(getLogTag()).i(LogFormatter.format("协议地址有锚点路径, 直接作为地址覆盖: $processed"))
                    return processed
                } else {
                    Timber.tag(getLogTag()).i(LogFormatter.format("协议地址有锚点路径, 但文件未找到: ${html.path}"))
                    // A non-empty page name before ".html" rebuilds the path from raw; an empty
                    // one borrows the directory from indexURL instead.
                    if (raw.substringBeforeLast(".html").substringAfterLast("/").isNotEmpty()) {
                        Timber.tag(getLogTag()).i(LogFormatter.format("存在indexURL子路径, 整体替换"))
                        processed = "file://" + StoragePaths.appsDir + (if (!isPageDebug && !bean.version.isNullOrEmpty()) "$appId/${bean.version}" else "$appId/local") + raw
                    } else if (!originUrl.isNullOrEmpty() && originUrl.startsWith("h5://") && originUrl.contains(".html")) {
                        Timber.tag(getLogTag()).i(LogFormatter.format("存在indexURL子路径, 部分替换"))
                        processed = "h5://(.*?)/".toRegex().replace(originUrl, "file://" + StoragePaths.appsDir + (if (!isPageDebug && !bean.version.isNullOrEmpty()) "$appId/${bean.version}" else "$appId/local") + "/")
                            .substringAfterLast(".html").substringAfterLast("/") + raw
                    } else throw IllegalArgumentException(AppContext.application.getString(R.string.ec_error_file_not_exists))
                }
                targetIndex = processed
                Timber.tag(getLogTag()).i(LogFormatter.format("存在indexURL子路径, 替换锚点为子路径: $targetIndex"))
                return targetIndex
            }
        }

        Timber.tag(getLogTag()).i(LogFormatter.format("协议地址没有子路径, 开始解析indexURL: $originUrl"))
        if (!originUrl.isNullOrEmpty() && originUrl.startsWith("h5://") && originUrl.contains(".html")) {
            targetIndex = appendQuery("h5://(.*?)/".toRegex().replace(originUrl, "file://" + StoragePaths.appsDir + appId + "/" + (if (!isPageDebug && !bean.version.isNullOrEmpty()) "${bean.version}/" else "local/")))
            Timber.tag(getLogTag()).i(LogFormatter.format("存在indexURL子路径, 正则替换为: $targetIndex"))
            return targetIndex
        }

        // 最后的兜底：使用默认 index
        val indexPath = (if (!forceLocal && !bean.version.isNullOrEmpty()) "$appId/${bean.version}" else "$appId/local").replace(".weex", "")
        if (indexPath.startsWith("/")) indexPath.substring(1)
        targetIndex = appendQuery("file://" + StoragePaths.appsDir + indexPath + "/" + if (isWeex()) "index.js" else "index.html")
        Timber.tag(getLogTag()).i(LogFormatter.format("indexURL为空,使用默认index: $targetIndex"))
        return targetIndex
    }

    // 链式配置方法
    fun setOnReset(l: (() -> Unit)?) = apply { onReset = l }
    /**
     * Unlike the other setters, this one returns Unit and cannot be chained; buildIndexUrl
     * overwrites the value on every call.
     */
    fun setForceLocal(f: Boolean) {
        forceLocal = f
    }
    fun setOnFinish(l: ((DownloadProgress) -> Unit)?) = apply { onFinish = l }
    fun setOnDetailLoaded(l: ((ECAppletDetailEntity) -> Unit)?) = apply { onDetailLoaded = l }
    fun setOnConfigLoaded(l: ((ECConfigBean) -> Unit)?) = apply { onConfigLoaded = l }
    fun setOnSuccess(l: ((DownloadProgress) -> Unit)?) = apply { onSuccess = l }
    fun setOnError(l: ((Throwable) -> Unit)?) = apply { onError = l }

    /**
     * Stores plugin.json's text as the config under the same key that launch reads; if the file is
     * missing, the previous config stays and the completion log still runs.
     */
    fun loadPluginConfig(appDir: String?) {
        if (appDir.isNullOrEmpty()) return
        val pluginFile = File("$appDir/plugin.json")
        if (pluginFile.exists() && pluginFile.isFile) {
            val content = pluginFile.readText()
            val store = MmkvStore.Factory
            // The old config is removed before the new text is written.
            store.create(toLocalId(appId).replace(".weex", "")).remove("config")
            store.create(toLocalId(appId).replace(".weex", "")).putString("config", content)
        }
        Timber.tag(getLogTag()).i(LogFormatter.format("$appId >> 初始化Config信息完成"))
    }
}
