package app.card.launcher

import app.download.progress.DownloadProgress
import app.common.AppContext
import framework.modules.core.util.encrypt.KeyDeriver
import app.download.Downloader
import app.download.OfflineFileUtils
import app.download.ZipExtractor
import app.network.NetworkClient
import app.storage.StoragePaths
import app.storage2.MmkvStore
import com.quaralia.ec.R
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.domain.ECAppletCardDetailEntity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.UnknownHostException
import java.security.GeneralSecurityException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import log.core.LogFormatter
import logging.tree.TagLogger

class WeexCardLauncher(
    private val coroutineScope: CoroutineScope,
    var appId: String,
    private var customUrl: String? = null,
    val pathTransform: ((String) -> String)?
) {
    // 下载卡片资源进度
    private var onCardLoaded: ((DownloadProgress) -> Unit)? = null

    // 解压卡片资源进度
    private var onCardUpdated: ((DownloadProgress) -> Unit)? = null

    // 从接口加载卡片详情成功结果
    private var onDetailLoaded: ((result: ECAppletCardDetailEntity) -> Unit)? = null
    /**
     * Invoked from resolveUrl with the parsed plugin.json each time an address is resolved, before
     * the address itself is built.
     */
    private var onConfigLoaded: ((result: ECConfigBean) -> Unit)? = null
    /**
     * Receives errors that escape the launch flow, after mapError has turned DNS and security
     * failures into localized messages.
     */
    private var onError: ((error: Throwable) -> Unit)? = null

    // 是否本地小程序
    private var localDebug = false

    /**
     * resolveUrl also overwrites this flag. It therefore changes which store appendLocalSuffix
     * points at for any later cache read.
     */
    fun setLocalDebug(boolean: Boolean) {
        localDebug = boolean
    }

    /**
     * 本地小程序时添加本地标识
     */
    private fun appendLocalSuffix(appId: String): String {
        // For example "demo" becomes "demo.local" while localDebug is set, so local and downloaded
        // configs are stored under separate keys.
        return if (localDebug) "$appId.local" else appId
    }

    /**
     * The setters return this so they can be chained; each callback is read only when it fires, so
     * it must be set before launch.
     */
    fun setOnCardLoaded(callback: ((DownloadProgress) -> Unit)?): WeexCardLauncher {
        onCardLoaded = callback
        return this
    }

    fun setOnCardUpdated(callback: ((DownloadProgress) -> Unit)?): WeexCardLauncher {
        onCardUpdated = callback
        return this
    }

    fun setOnError(callback: ((error: Throwable) -> Unit)?): WeexCardLauncher {
        onError = callback
        return this
    }

    fun setOnDetailLoaded(callback: ((result: ECAppletCardDetailEntity) -> Unit)?): WeexCardLauncher {
        onDetailLoaded = callback
        return this
    }

    fun setOnConfigLoaded(callback: ((result: ECConfigBean) -> Unit)?): WeexCardLauncher {
        onConfigLoaded = callback
        return this
    }

    /**
     * 加载流程
     * 1.检查缓存是否有对应的配置,没有的话从接口加载详情并下载更新
     * 2.有的话,根据更新类型决定如何操作
     * @param isLocal 是否是本地小程序
     */
    fun launch(isLocal: Boolean = false, onResult: ((result: String) -> Unit)?) {
        coroutineScope.launch {
            flow {
                // 标记本地
                if (isLocal) {
                    // This must happen before the cache read below, so the lookup already uses the
                    // ".local" key.
                    setLocalDebug(true)
                }

                // 从缓存获取数据库配置
                val cachedPluginConfig =
                    MmkvStore.create(appendLocalSuffix(appId)).getString("config")

                if (isLocal) {
                    TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 本地小程序逻辑"))
                    // 缓存没有配置时,读取本地的plugin.json配置文件
                    if (cachedPluginConfig.isEmpty()) {
                        // The path is built by direct concatenation with both suffixes removed;
                        // for example appId "demo.weex" gives appsDir + "demo/local".
                        val path =
                            StoragePaths.appsDir +
                                    appId
                                        .replace(".local", "")
                                        .replace(".weex", "") + "/local"

                        // 1.读取配置主文件信息(plugin.json)写入缓存
                        loadPluginConfig(path)
                    }

                    /**
                     * 2.生成loadUrl地址并回调
                     * 读取缓存中的plugin.json,无效会抛出异常
                     */
                    val convertAppId = appendLocalSuffix(appId)
                    // The store is read again because loadPluginConfig may have just filled it. If
                    // no plugin.json was found, the value stays empty, Gson returns null, and the
                    // IllegalArgumentException reaches onError.
                    val cache = MmkvStore.create(convertAppId).getString("config")
                    val appInfo =
                        Gson().fromJson(cache, ECConfigBean::class.java)
                            ?: throw IllegalArgumentException(AppContext.application.getString(R.string.ec_error_empty_config))

                    // Passing true makes buildPath drop the version, so local cards resolve to the
                    // unversioned folder.
                    val fetchedResolvedUrl = resolveUrl(appInfo, true)
                    emit(fetchedResolvedUrl)
                } else {
                    if (cachedPluginConfig.isNotEmpty()) {
                        TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 非本地小程序-本地存在缓存"))

                        val localPluginConfig =
                            Gson().fromJson(cachedPluginConfig, ECConfigBean::class.java)

                        // 有缓存则正常处理逻辑
                        when (localPluginConfig.updateType) {
                            "realtime" -> {
                                // In realtime mode the network answer is awaited before anything
                                // is emitted, so the card can open on the newest version.
                                TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 实时更新"))
                                try {
                                    val fetchedResult = fetchDetailFromNetwork()

                                    // 判断版本
                                    if (!localPluginConfig.version.isNullOrEmpty() && localPluginConfig.version == fetchedResult.version) {
                                        // The cached version is used only when it is non-empty and
                                        // matches the server's version; in that case nothing is
                                        // downloaded.
                                        val fetchedResolvedUrl = resolveUrl(localPluginConfig, false)

                                        emit(fetchedResolvedUrl)
                                    } else {
                                        // Non-silent mode reports progress through the callbacks
                                        // and emits the new address once the copy is done.
                                        solveCardActions(this, fetchedResult, false)
                                    }
                                } catch (e: Exception) {
                                    // This also catches download, hash or unzip failures from
                                    // solveCardActions. It falls back to the config parsed before
                                    // the update began, even if the store was overwritten
                                    // meanwhile.
                                    TagLogger.tag("EC_WeexLauncher").error(LogFormatter.format("$appId >> 卡片小程序-有缓存但无网络, 加载缓存"))
                                    e.printStackTrace()
                                    // 有缓存无网络|接口异常-加载原始数据
                                    val fetchedResolvedUrl =
                                        resolveUrl(localPluginConfig, false)

                                    emit(fetchedResolvedUrl)
                                }
                            }
                            else -> {
                                // In silent mode the cached address is emitted first, so the card
                                // opens at once; the version check follows afterwards.
                                TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 静默更新"))
                                val fetchedResolvedUrl =
                                    resolveUrl(localPluginConfig, false)
                                emit(fetchedResolvedUrl)

                                // 检查更新
                                try {
                                    val fetchedResult = fetchDetailFromNetwork()
                                    // 校验版本,不同则检测更新
                                    TagLogger.tag("EC_Weex").debug(LogFormatter.format("network result: $fetchedResult"))
                                    // An empty or null cached version counts as a mismatch, which
                                    // forces an update.
                                    if (localPluginConfig.version.isNullOrEmpty() || localPluginConfig.version != fetchedResult.version) {
                                        TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 上屏后检测版本不一致"))
                                        // Passing true suppresses the progress callbacks and the
                                        // second emit, so the downloaded files take effect on a
                                        // later launch.
                                        solveCardActions(this, fetchedResult, true)
                                    }
                                } catch (e: Exception) {
                                    // Failures in the background update are only logged; they
                                    // never reach onError, because a page is already showing.
                                    TagLogger.tag("EC_WeexLauncher").debug(LogFormatter.format(e))
                                }
                            }
                        }
                    } else {
                        TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 非本地小程序-本地没有缓存"))
                        // With no cache there is no fallback, so any network or download failure
                        // propagates to catch and onError.
                        val fetchedResult = fetchDetailFromNetwork()
                        solveCardActions(this, fetchedResult, false)
                    }
                }
            }.flowOn(Dispatchers.IO)
                .catch {
                    it.printStackTrace()
                    // When an error arrives, onResult is not called for the failing path;
                    // collection stops here.
                    onError?.invoke(mapError(it))
                }
                .collect {
                    // flowOn moves only the upstream to IO, so onResult runs in the context of the
                    // scope passed to the constructor.
                    onResult?.invoke(it)
                }
        }
    }

    /**
     * The steps run in a fixed order: store the detail fields, download the zip to tmpDir, verify
     * MD5, unzip, cache plugin.json, copy to appsDir/appId/version, emit (non-silent only), and
     * finally delete the unzipped folder. Each step depends on the one before it.
     */
    private suspend fun solveCardActions(
        collector: FlowCollector<String>,
        fetchedResult: ECAppletCardDetailEntity,
        isSlience: Boolean
    ) {
        TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> ${if (isSlience) "静默更新逻辑" else "实时更新逻辑"}"))
        // save config
        saveEntityParams(fetchedResult)

        val filePath = Downloader.downloadToCustomPath(
            fetchedResult.downloadurl,
            StoragePaths.tmpDir, "$appId.zip",
            onProgress = { if (!isSlience) onCardLoaded?.invoke(it) }
        )
        // 校验hash值
        if (!verifyHash(fetchedResult.md5)) {
            // A missing hash or a mismatch aborts before unzipping, so unverified content is never
            // extracted or copied.
            throw Exception(AppContext.application.getString(R.string.ec_error_applet_resource_not_correct))
        }

        /**
         * 解压后重新写入缓存
         */
        val unzipPath = ZipExtractor.unzip(
            cardZipPath = filePath,
            cardDirName = appId,
            progress = { if (!isSlience) onCardUpdated?.invoke(it) }
        )

        // This writes the new plugin.json into the appId store. The read that follows therefore
        // sees the downloaded version, not the old one.
        loadPluginConfig(unzipPath)

        // 把缓存的配置文件取出来
        val cache =
            MmkvStore.create(appendLocalSuffix(appId)).getString("config")

        val appInfo = Gson().fromJson(cache, ECConfigBean::class.java)

        // 拷贝文件到apps下
        val convertDestPath =
            StoragePaths.appsDir + buildPath(appId, false, appInfo.version)

        // Canonical paths stop a version string like "../../x" from placing files outside the
        // card's own folder; such a case throws instead.
        if (!isInsideDir(StoragePaths.appsDir + appId, convertDestPath)) {
            throw Exception(AppContext.application.getString(R.string.ec_error_applet_resource_not_correct))
        }

        OfflineFileUtils.copyDirectory(unzipPath, convertDestPath)

        // In silent mode the caller already received the cached address, so it is not emitted
        // again.
        if (!isSlience) {
            val fetchUrl = resolveUrl(appInfo, false)
            collector.emit(fetchUrl)
        }

        /**
         * 删除解压的文件夹
         */
        try {
            // A cleanup failure is only printed, so it cannot undo an update that has already been
            // copied and emitted.
            OfflineFileUtils.deleteRecursive(unzipPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null detail leaves both stores untouched.
     */
    private suspend fun saveEntityParams(item: ECAppletCardDetailEntity?) {
        item ?: return
        TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 初始化数据库写入平台参数"))

        // 初始化微应用参数,需要校验params判空
        item.params?.let { parameter ->
            parameter.keySet().forEach { key ->
                val value = parameter[key]?.asString?.takeIf { it.isNotEmpty() }.orEmpty()
                // Blank or missing values reach pathTransform as ""; a property is replaced only
                // when a transform exists.
                val machedValue = pathTransform?.invoke(value)
                machedValue?.let {
                    parameter.addProperty(key, it)
                }
            }

            // The whole "${appId}_detail" store is replaced with the transformed params.
            MmkvStore.create("${appId}_detail").replaceAll(parameter)
        }

        // Each top-level primitive field of the detail is also written as a string into the same
        // store that holds "config". Nested objects and arrays are skipped.
        val json = Gson().toJson(item)
        if (json.isNullOrEmpty()) return

        val jsonElement = JsonParser.parseString(json)
        if (jsonElement == null || !jsonElement.isJsonObject) return
        jsonElement.asJsonObject.let { obj ->
            obj.keySet().forEach {
                obj[it]?.takeIf { v -> v.isJsonPrimitive }?.let { v ->
                    MmkvStore.create(appendLocalSuffix(appId))
                        .putString(it, v.asString)
                }
            }
        }
    }

    /**
     * The separator is appended before the prefix test so that "/apps/demo2" is not treated as
     * inside "/apps/demo"; the base folder itself also counts as inside.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalFile
        val target = File(path).canonicalFile
        return target == base || target.path.startsWith(base.path + File.separator)
    }

    /**
     * Other throwables pass through unchanged.
     */
    private fun mapError(it: Throwable) = when (it) {
        is UnknownHostException -> Exception(AppContext.application.getString(R.string.ec_error_network_failed))
        is GeneralSecurityException -> Exception(AppContext.application.getString(R.string.ec_error_security_exception))
        else -> it
    }

    /**
     * 以appId+版本号作为指定目录
     */
    private fun buildPath(appId: String, localDebug: Boolean, version: String?): String {
        // For example ("demo", false, "1.2") gives "demo/1.2", while ("demo", true, "1.2") gives
        // "demo".
        return when {
            // 调试模式不带版本号
            localDebug -> appId
            // 正常加载插件需要使用版本号
            !version.isNullOrEmpty() -> "$appId/$version"
            // 若无版本号,则容错不带版本号
            else -> appId
        }
    }

    /**
     * 解析出可用的url
     */
    private fun resolveUrl(
        appInfo: ECConfigBean,
        isLocalDebug: Boolean
    ): String {
        // Besides returning an address, this sets localDebug and notifies onConfigLoaded, and it
        // may permanently strip ".local" from appId and customUrl.
        this.localDebug = isLocalDebug
        onConfigLoaded?.invoke(appInfo)

        // For example appId "demo.local" becomes "demo" with localDebug forced on, and a customUrl
        // naming "demo.local" is rewritten to "demo".
        if (appId.contains(".local") || customUrl?.contains("${appId}.local") == true) {
            this.localDebug = true
            appId = appId.replace(".local", "")
            customUrl = customUrl?.replace("${appId}.local", appId)
        }

        /**
         * 处理本地跳转和h5跳转,如果协议层没传入,则按照plugin.json取indexURL
         */
        if (!customUrl.isNullOrEmpty()) {
            if (customUrl!!.startsWith("h5://$appId")) {
                val lastPath = customUrl?.replace("h5://${appId}", "") ?: ""
                // 带锚点
                if (lastPath.contains(".html")) {
                    val url = customUrl!!.replace(
                        "h5://",
                        "file://${StoragePaths.appsDir}"
                    ).replaceFirst(appId, buildPath(appId, localDebug, appInfo.version))

                    TagLogger.tag("EC_WeexLauncher").info(
                        LogFormatter.format("协议地址有锚点路径, 直接作为地址覆盖: $url")
                    )
                    return url
                }
            }
        }

        val indexUrl = appInfo.indexURL

        TagLogger.tag("EC_WeexLauncher").info(
            LogFormatter.format("协议地址没有子路径, 开始解析indexURL: $indexUrl")
        )

        return if (indexUrl.isNullOrEmpty() || !indexUrl.startsWith("h5://") || !indexUrl.contains(
                ".html"
            )
        ) {
            val default = "file://${StoragePaths.appsDir}/${
                buildPath(appId, localDebug, appInfo.version)
            }/index.js"
            TagLogger.tag("EC_WeexLauncher").info(
                LogFormatter.format("indexURL为空,使用默认index.js: $default")
            )
            default
        } else {
            indexUrl.replace(
                "h5://(.*?)/".toRegex(),
                "file://${StoragePaths.appsDir}${
                    buildPath(appId, localDebug, appInfo.version)
                }/"
            ).also {
                TagLogger.tag("EC_WeexLauncher").info(
                    LogFormatter.format("存在indexURL子路径, 正则替换为: $it")
                )
            }
        }
    }

    /**
     * 解析zip包的plugin.json
     */
    private suspend fun loadPluginConfig(unzipPath: String?) {
        // A null or empty path, or a missing plugin.json, leaves the cached config unchanged; the
        // completion log is still written.
        unzipPath ?: return
        if (unzipPath.isEmpty()) return

        File("$unzipPath/plugin.json").also { file ->
            if (file.exists() && file.isFile) {
                val json = file.readText()
                MmkvStore.create(appendLocalSuffix(appId))
                    .remove("config")
                MmkvStore.create(appendLocalSuffix(appId))
                    .putString("config", json)
            }
        }
        TagLogger.tag("EC_WeexLauncher").info(LogFormatter.format("$appId >> 初始化Config信息完成"))
    }

    /**
     * Asks for the card detail with editiontype "1". Any status code other than 1 throws with the
     * server's text. onDetailLoaded fires on the IO thread before the result is returned.
     */
    private suspend fun fetchDetailFromNetwork(): ECAppletCardDetailEntity {
        val detailResult = NetworkClient.api.getCardMpDetail(JsonObject().apply {
            addProperty("appkey", appId)
            addProperty("editiontype", "1")
        })

        if (detailResult.status.code != 1) {
            throw Exception(detailResult.status.text)
        }
        return detailResult.custom.also {
            onDetailLoaded?.invoke(it)
        }
    }

    private fun verifyHash(latestHash: String?): Boolean {
        // 只有hash值有效并且文件的md5等于hash值,才校验通过
        TagLogger.tag("EC_WeexLauncher").info(
            LogFormatter.format("$appId >> 开始校验hash")
        )

        // An empty hash always fails, so a detail without md5 can never be installed.
        val isPassedVerified = if (latestHash.isNullOrEmpty()) {
            false
        } else {
            val md5File =
                File(StoragePaths.tmpDir + "/$appId" + ".zip")
            // This passes only when the file exists and its MD5 equals latestHash exactly as
            // strings, so case differences also fail.
            if (md5File.exists() && md5File.isFile) {
                latestHash == KeyDeriver.md5(md5File)
            } else {
                false
            }
        }

        TagLogger.tag("EC_WeexLauncher").info(
            LogFormatter.format("$appId >> hash校验${if (isPassedVerified) "" else "未"}通过")
        )

        return isPassedVerified
    }
}
