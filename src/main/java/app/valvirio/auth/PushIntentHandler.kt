/*
 * Turns a launch or push Intent into a page jump. handleIntent passes the Intent to
 * parseIntentParams, which reads url, entry and type from the extras or from a hierarchical data
 * URI and hands them to IntentResultDispatcher and then openOrDefer. openOrDefer jumps at once
 * when the main activity is alive. Otherwise it stores the values in the pending fields and
 * launches the app; flushPending later performs that jump and clears the fields. Each call to
 * openOrDefer ends with markMessageRead. Only one deferred jump is kept, so a newer Intent
 * overwrites one that has not been flushed.
 */
package app.valvirio.auth

import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import app.base.common.IntentKeys
import app.base.web.util.UrlUtil
import app.common.AppContext
import service.locator.ServiceLocator
import app.common.device.DeviceInfo
import app.util2.PageJumper
import com.quaralia.ejs.epth5.bean.Epth5UriBean
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter

/**
 * 推送与 Intent 参数处理器
 */
object PushIntentHandler {
    /**
     * Exposed to Java as plain static fields; they are written by openOrDefer and cleared by
     * flushPending.
     */
    @JvmField var pendingUrl: String = ""
    @JvmField var pendingAndroidEnter: String = ""
    @JvmField var pendingUrlType: String = ""

    /**
     * 推送消息已读标记
     * @param url 路由地址
     */
    fun markMessageRead(url: String?) {
        var url: String? = url
        if (!TextUtils.isEmpty(url)) {
            // Reads parameters from the Epth5 query when the URL parses as Epth5, and otherwise
            // through UrlUtil.
            val epth5UriBean = Epth5UriBean.parse(url)
            var param: MutableMap<String?, Any?>? = if (epth5UriBean != null) parseQueryParams(epth5UriBean.query)
                else UrlUtil.getUrlParams(url)

            if (param == null || !param.containsKey("updatemode")) {
                // Fallback parsing uses the text after the first "?", or the whole URL if there is
                // none (indexOf gives -1). For example, "x?messageguid=7&updatemode=server" gives
                // "messageguid=7&updatemode=server".
                url = url!!.substring(url.indexOf("?") + 1)
                param = parseQueryParams(url)
            }

            var messageguid = ""
            if (param != null && param.containsKey("messageguid")) {
                messageguid = param["messageguid"].toString()
            }

            var updatemode = ""
            if (param != null && param.containsKey("updatemode")) {
                updatemode = param["updatemode"].toString()
            }

            // Only the "server" mode reports the read status. A missing messageguid is sent as an
            // empty string.
            if (TextUtils.equals("server", updatemode)) {
                val map: MutableMap<String, String> = java.util.HashMap<String, String>(3)
                map.put("method", "setStatusByMessageguid")
                map.put("messageguid", messageguid)
                map.put("status", "1")

                // No callback is passed, so the outcome of the status update is not observed.
                PluginRouter.getInstance().callByPath(AppContext.application, "message.provider.serverOperation", map, null)
            }
        }
    }

    /**
     * 解析 Intent 中携带的页面地址与动态类型
     *
     * @param intent 来源 Intent
     * @param result 回调参数
     */
    fun parseIntentParams(intent: Intent, result: (String?, String?, String?) -> Unit) {
        var url: String? = null
        var androidenter: String? = null
        var urlType: String? = null
        val uri = intent.data
        val bundle = intent.extras
        // Extras win over the data URI when both are present.
        if (bundle != null && bundle.containsKey(IntentKeys.KEY_URL)) {
            url = bundle.getString(IntentKeys.KEY_URL)
            androidenter = bundle.getString(IntentKeys.KEY_ANDROID_ENTER)
            // The fallback key is used only when the primary entry value is null or empty.
            if (TextUtils.isEmpty(androidenter)) {
                androidenter = bundle.getString(IntentKeys.KEY_ANDROID_ENTER_FALLBACK)
            }
            urlType = bundle.getString(IntentKeys.KEY_URL_TYPE)
        } else if (uri != null && uri.isHierarchical) {
            // The URI branch turns missing values into "", while the extras branch can return
            // null; if neither source applies, all three values are null.
            url = uri.getQueryParameter(IntentKeys.KEY_URL) ?: ""
            androidenter = uri.getQueryParameter(IntentKeys.KEY_ANDROID_ENTER) ?: ""
            if (TextUtils.isEmpty(androidenter)) {
                androidenter = uri.getQueryParameter(IntentKeys.KEY_ANDROID_ENTER_FALLBACK) ?: ""
            }
            urlType = uri.getQueryParameter(IntentKeys.KEY_URL_TYPE) ?: ""
        }
        // Called synchronously every time, even when nothing was found.
        result.invoke(url, androidenter, urlType)
    }

    /**
     * 解析并处理启动 Intent
     */
    fun handleIntent(lifecycleOwner: LifecycleOwner, intent: Intent) {
        parseIntentParams(intent, IntentResultDispatcher(lifecycleOwner))
    }

    /**
     * 解析Epth5跳转时需要的参数
     *
     * @param param 参数列表
     * @return 参数结果
     */
    private fun parseQueryParams(param: String): MutableMap<String?, Any?>? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>(0)
        // Pairs that do not split into exactly two parts are dropped, for example "flag" or
        // "a=b=c". Values are not URL-decoded, and for a repeated key the last value wins.
        val params = param.split("&").toTypedArray()
        for (p in params) {
            val item = p.split("=").toTypedArray()
            if (item.size == 2) {
                //有效的参数
                map.put(item[0], item[1])
            }
        }
        return map
    }

    /**
     * 将Intent中解析出来的参数交给 openOrDefer 跳转或保存
     */
    private class IntentResultDispatcher(private val lifecycleOwner: LifecycleOwner) : ((String?, String?, String?) -> Unit) {
        override fun invoke(url: String?, androidenter: String?, urlType: String?) {
            openOrDefer(lifecycleOwner, url, androidenter, urlType)
        }
    }

    /**
     * 对 pendingUrl 和 pendingAndroidEnter 进行处理
     * 当存在任意一个不为空的值时，通过PageJumper进行跳转，并将待跳转信息重置为初始值
     */
    fun flushPending(lifecycleOwner: LifecycleOwner) {
        // Only a non-empty url or entry triggers the jump; a type on its own does not.
        if (pendingAndroidEnter.length > 0 || pendingUrl.length > 0) {
            PageJumper.handleNotice(lifecycleOwner, pendingUrl, pendingAndroidEnter, pendingUrlType,null)

            // 清空状态
            pendingUrl = ""
            // Cleared after the jump so that a second flush does nothing.
            pendingAndroidEnter = ""
            pendingUrlType = ""
        }
    }

    /**
     * 处理Intent携带的跳转信息，主界面未运行时保存待跳转信息
     */
    private fun openOrDefer(
        lifecycleOwner: LifecycleOwner,
        url: String?,
        androidenter: String?,
        urlType: String?
    ) {
        // Checked when the Intent is handled, so the same Intent may jump at once or be deferred
        // depending on whether the main activity is alive.
        if (ServiceLocator.getService(ICommonInfoProvider::class.java).isMainActivityAlive()) {
            PageJumper.handleNotice(lifecycleOwner, url, androidenter, urlType,null)
        } else {
            // Null values are stored as "", which flushPending treats as nothing pending.
            pendingAndroidEnter = androidenter ?: ""
            pendingUrl = url ?: ""
            pendingUrlType = urlType ?: ""
            val context = PageJumper.getContext(lifecycleOwner)
            DeviceInfo.launchApp(context)
        }
        // The message is marked read in both branches, even before a deferred jump has happened.
        markMessageRead(url)
    }

}
