/*
 * Opens IM screens: the user's group chat list through PageRouter, or a chat page through the IM
 * plugin named by UserSession. The outcome is reported to a ResponseCallback. When multi-client
 * mode is on, openContactGroup asks the plugin for its login state; otherwise it relies on
 * UserSession.isIMAuth. The chatting methods check only isIMAuth. Every failure raised here is
 * reported with code -1 and a localized message.
 */
package app.util2

import android.content.Context
import app.core.callback.ResponseCallback
import app.common.AppContext
import com.quaralia.app.R
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import service.locator.ServiceLocator
import util.UserSession
import java.util.HashMap

/**
 * IM 打开单聊页面的辅助类
 * */
object ImChatNavigator {

    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    fun openContactGroup(callBack: ResponseCallback<JsonObject>) {
        // 多客户端激活模式(双空间)
        val enableMulti = UserSession.getInstance().enableMulti()
        // Multi-client mode takes precedence, and while it is on, isIMAuth is not consulted.
        if (enableMulti) {
            val params = HashMap<String, String>(1)
            //添加参数，查询登录状态
            params["method"] = "getLoginState"
            // The login check is asynchronous, so navigation and the caller's callback happen only
            // inside the plugin's response.
            PluginRouter.getInstance().callWithMap(AppContext.application, UserSession.getInstance().imPluginName, "provider", "serverOperation", params, object : ResponseCallback<JsonObject?> {
                override fun onResponse(t: JsonObject?) {
                    // A null response, or one without "state", is reported as not logged in.
                    if (t != null && t.get("state") != null) {
                        val state = t.get("state").asString
                        // A "state" of "0" means not logged in. Any other value, including an
                        // empty string, opens the group list and reports success with a null body.
                        if ("0" == state) {
                            callBack.onFailure(-1, AppContext.application.getString(R.string.org_im_unlogin), null)
                        } else {
                            //跳转到自定义群、临时群列表列表页面
                            PageRouter.getsInstance().build("/activity/contactMyChatGroupActivity")
                                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation()
                            callBack.onResponse(null)
                        }
                    } else {
                        callBack.onFailure(-1, AppContext.application.getString(R.string.org_im_unlogin), null)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String?, t: JsonObject?) {
                    // Plugin errors are mapped to the same not-logged-in message, dropping the
                    // plugin's own code and text.
                    callBack.onFailure(-1, AppContext.application.getString(R.string.org_im_unlogin), null)
                }
            })
        } else if (UserSession.getInstance().isIMAuth) {
            //跳转到自定义群、临时群列表列表页面
            PageRouter.getsInstance().build("/activity/contactMyChatGroupActivity")
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation()
            callBack.onResponse(null)
        } else {
            callBack.onFailure(-1, AppContext.application.getString(R.string.org_im_unauth), null)
        }
    }

    fun openChatting(context: Context, sequenceid: String, name: String, callBack: ResponseCallback<JsonObject?>) {
        // 判断用户的即时通讯模块是否授权
        if (UserSession.getInstance().isIMAuth) {
            val pluginId: String = UserSession.getInstance().imPluginName
            val param = HashMap<String, String>(4)
            param["method"] = "goChatting"
            param["sequenceid"] = sequenceid
            param["name"] = name
            param["usertype"] = "1"

            // The caller's callback is handed directly to the plugin call, so its results are not
            // inspected or mapped here.
            PluginRouter.getInstance().callWithMap(context, pluginId, "provider", "openNewPage", param, callBack)

        } else {
            callBack.onFailure(-1, AppContext.application.getString(R.string.org_im_unauth), null)
        }
    }

    fun openChattingAsCustomer(context: Context, callBack: ResponseCallback<JsonObject?>) {
        // 判断用户的即时通讯模块是否授权
        if (UserSession.getInstance().isIMAuth) {
            val paramC = HashMap<String, String>()
            paramC["method"] = "goChatting"
            // This uses usertype "7" with sequenceid and displayname taken from the provider's
            // user info. openChatting instead uses "1" with values supplied by the caller.
            paramC["sequenceid"] = commonInfoProvider.getUserInfo().optString("sequenceid")
            paramC["name"] = commonInfoProvider.getUserInfo().optString("displayname")
            paramC["usertype"] = "7"
            PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().imPluginName, "provider", "openNewPage", paramC, callBack)
        } else {
            callBack.onFailure(-1, AppContext.application.getString(R.string.org_im_unauth), null)
        }
    }

}
