/*
 * Switches the user's secondary organisation through a plugin call and then refreshes the tab
 * list. changeSecondOu sends the request. OuChangeCallback copies organisation fields into the
 * stored user info, reloads UserSession and calls loadTabList. TabListCallback saves the returned
 * tablist, posts MessageEvent(3134) and calls its lambda. The caller's ResponseCallback gets
 * onResponse(null) only after tab loading ends, whether the tab request succeeded or failed.
 */
package app.valvirio.auth

import util.UserSession
import app.core.callback.ResponseCallback
import app.common.AppContext
import app.event.MessageEvent
import service.locator.ServiceLocator
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * 组织与Tab加载器，负责用户组织切换及Tab数据拉取
 */
object OrgTabLoader {
    /**
     * Looked up once, when the object is first used, and shared by every callback.
     */
    private val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * 切换组织，成功后更新用户信息并重新加载Tab列表
     */
    fun changeSecondOu(
        ouguid: String,
        callback: ResponseCallback<JsonObject?>?
    ) {
        val paramsMap = java.util.HashMap<String, String>(2)
        paramsMap["method"] = "changesecondou_v8"
        paramsMap["ouguid"] = ouguid
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "contact.provider.serverOperation",
            paramsMap,
            OuChangeCallback(callback)
        )
    }

    /**
     * 加载Tab列表并持久化到本地，完成后发送通知
     */
    fun loadTabList(callback: (Boolean) ->Unit) {
        SystemApiCall.getTabList()
            .compose(RxSchedulers.applySchedulers())
            .subscribe(TabListCallback(callback))
    }

    private class OuChangeCallback(private val callback: ResponseCallback<JsonObject?>?) :
        ResponseCallback<JsonObject?> {
        override fun onResponse(responseResult: JsonObject?) {
            if (responseResult != null) {
                val userInfo = commonInfoProvider.getUserInfo()
                try {
                    // Each missing field is stored as an empty string; for example, a response
                    // without "title" sets "title" to "".
                    userInfo.put(
                        "baseouguid",
                        if (responseResult["baseouguid"] == null) "" else responseResult["baseouguid"].asString
                    )
                    userInfo.put(
                        "ouguid",
                        if (responseResult["ouguid"] == null) "" else responseResult["ouguid"].asString
                    )
                    userInfo.put(
                        "baseouname",
                        if (responseResult["baseouname"] == null) "" else responseResult["baseouname"].asString
                    )
                    userInfo.put(
                        "title",
                        if (responseResult["title"] == null) "" else responseResult["title"].asString
                    )
                    userInfo.put(
                        "ouname",
                        if (responseResult["ouname"] == null) "" else responseResult["ouname"].asString
                    )
                } catch (e: JSONException) {
                    // If a put throws, the fields after it are skipped, but the partly updated
                    // user info is still saved below.
                    e.printStackTrace()
                }
                // Saved before the session reload so that UserSession reads the new organisation
                // values.
                commonInfoProvider.setUserInfo(userInfo.toString())
                UserSession.getInstance().reload()
                // Tabs are loaded only after the session reflects the new organisation. The caller
                // then gets null, not the server response.
                loadTabList({ callback?.onResponse(null)})
            }
        }

        override fun onFailure(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
            // The error code is replaced with -1; the message and error object are passed through
            // unchanged.
            callback?.onFailure(-1, errorMessage, errorObject)
        }
    }

    /**
     * Tab 列表请求回调，保存服务器返回的 Tab 列表并发送刷新事件
     */
    private class TabListCallback(private val callback: (Boolean) -> Unit) : ResultCallback<JsonObject>() {
        override fun onSuccess(jsonObject: JsonObject?) {
            if (jsonObject != null && jsonObject.has("tablist")) {
                // Stores the raw JSON text of the tablist array, not parsed objects.
                val tablist = jsonObject["tablist"].toString()
                LoginStateManager.saveTabList(tablist)
            }
            // The refresh event and a true result are sent on success and on error alike, so
            // listeners always refresh after a request.
            EventBus.getDefault().post(MessageEvent(3134))
            callback(true)
        }

        override fun onError(code: Int, errorMsg: String, info: JsonObject) {
            EventBus.getDefault().post(MessageEvent(3134))
            callback(true)
        }
    }
}
