/*
 * Launches an applet from its ecode and reports the outcome through LiveData: urlLiveData receives
 * the entry H5 URL, configLiveData the loaded config, and errors go to the inherited errorLiveData
 * and viewStateLiveData. loadApplet chooses between remote and local mode. Local applets are first
 * copied out of assets by prepareLocalApplet, whose completion callback then calls
 * loadAppletInternal to build and start an AppLauncher.
 */
package ec.weex.viewmodel

import androidx.lifecycle.viewModelScope
import app.card.launcher.AppLauncher
import app.download.OfflineFileUtils
import app.storage.StoragePaths
import app.ui.loading.LoadingViewModel
import app.ui.state.ViewState
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import log.core.LogFormatter
import timber.log.Timber

open class WeexViewModel : LoadingViewModel() {
    /**
     * Passed to AppLauncher. If it is still null at launch, it is filled from
     * ECAppletStorageApi.templateFnMap for the ecode; once set, it is reused by every later launch
     * from this view model.
     */
    var urlMapper: ((h5url: String) -> String)? = null
    val urlLiveData = SingleLiveData<String>()
    val configLiveData = SingleLiveData<ECConfigBean>()

    fun loadApplet(
        ecode: String?,
        pageUrl: String?,
        assetEcode: String?
    ) {
        // A null or empty ecode ends the call silently, with no error or view state change.
        if (ecode.isNullOrEmpty()) {
            return
        }
        // Local mode is chosen by a ".local" marker in ecode or pageUrl, or by any non-empty
        // assetEcode. Such applets are copied out of assets first and then launched with
        // isLocalMode true.
        if (ecode.contains(".local") || !assetEcode.isNullOrEmpty() || (pageUrl?.contains(".local"
                ) == true)
        ) {
            // Example: ecode "demo.local" with no assetEcode copies from the asset path
            // "inner_ecode/demo".
            if (assetEcode.isNullOrEmpty()) {
                "inner_ecode/${ecode.replace(".local", "")}"
            } else {
                assetEcode
            }.run {
                prepareLocalApplet(this) {
                    loadAppletInternal(ecode, pageUrl, true)
                }
            }
        } else {
            loadAppletInternal(ecode, pageUrl, false)
        }
    }

    /**
     * 如果是本地ECode则先复制文件
     */
    fun prepareLocalApplet(
        ecode: String,
        onDone: () -> Unit
    ) {
        // The target directory uses only the last path segment. Example: "inner_ecode/demo" gives
        // appName "demo" and targetDir appsDir + "demo/local/".
        val appName = if (ecode.contains("/")) {
            ecode.substring(ecode.lastIndexOf("/") + 1)
        } else {
            ecode
        }
        val targetDir = StoragePaths.appsDir + "$appName/local/"
        viewModelScope.launch {
            flow {
                emit(OfflineFileUtils.copyAssetsRecursive(ecode, targetDir))
            }.flowOn(Dispatchers.IO)
                .catch {
                    Timber.tag("EC").e(LogFormatter.format(it))
                    errorLiveData.value = Exception(it.message)
                    viewStateLiveData.value = ViewState.UNKNOWN_ERROR
                }.collect {
                    // collect runs on viewModelScope's main dispatcher, so onDone, and with it the
                    // launch, starts off the IO thread.
                    onDone.invoke()
                }
        }
    }

    fun loadAppletInternal(ecode: String, pageUrl: String?, isLocalMode: Boolean) {
        if (urlMapper == null) {
            //宿主内可以指定一些参数
            urlMapper = ECAppletStorageApi.templateFnMap[ecode]
        }
        val appLauncher = AppLauncher(viewModelScope, ecode, pageUrl, urlMapper)
        appLauncher.setOnError {
            errorLiveData.value = Exception(it.message)
            viewStateLiveData.value = ViewState.UNKNOWN_ERROR
        }
        appLauncher.setOnConfigLoaded {
            configLiveData.postValue(it)
        }
        appLauncher.launch(isLocalMode = isLocalMode) { h5url ->
            //拿到h5链接（入口地址）
            urlLiveData.value = h5url
        }
    }

    /**
     * Each element is re-serialized and parsed as a String, so the JSON string "a" becomes a. On
     * JsonSyntaxException parsing stops and the elements converted so far are returned; the result
     * is never null.
     */
    open fun parseStringList(jsonArray: JsonArray): List<String>? {
        val gson = Gson()
        val list = mutableListOf<String>()
        try {
            //遍历jsonArray
            jsonArray.forEach {
                //将元素转换成json字符串
                val s = it.toString()
                //解析成字符串
                val fromJson = gson.fromJson(s, String::class.java)
                list.add(fromJson)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return list
    }


}
