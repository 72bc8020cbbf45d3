/*
 * Runs the home screen's startup checks and publishes their results to the UI through single-shot
 * LiveData fields. Each network call is an Rx chain that is switched onto schedulers and tied to
 * the view model's lifetime with AutoDispose. Some checks only write preferences (the gesture flag
 * and login id binding), while others emit to pwdPromptData, agreementVersionData, errorCodeData
 * or tabListData. loadTabList parses the cached tab JSON, trims it and picks the index to select.
 * refreshUserInfo fetches user info through the contact plugin, stores it, reruns the password
 * prompt check and posts events.
 */
package app.home.viewmodel

import android.text.TextUtils
import com.quaralia.app.R
import com.quaralia.app.restapi.FrameApiCall
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.features.main.WplTabBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import app.api.AgreementRepository
import app.common.AppContext
import app.common.ConfigStore
import app.common.util.MessageTipUtil
import app.event.MessageEvent
import app.core.callback.ResponseCallback
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.portal.AccountService
import app.ui.loading.LoadingViewModel
import app.valvirio.auth.AppTypeStore
import app.valvirio.auth.LoginStateManager
import app.valvirio.auth.WplAuthManager
import lib.core.workplatform.settings.gesture.store.GesturePrefs
import service.locator.ServiceLocator
import util.UserSession
import org.greenrobot.eventbus.EventBus

open class HomeViewModel : LoadingViewModel() {

    /**
     * Looked up once, when the view model is created.
     */
    private val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * The first value is the prompt text, the second whether the change is forced.
     */
    val pwdPromptData = SingleLiveData<Pair<String, Boolean>>()
    val agreementVersionData = SingleLiveData<String>()
    /**
     * Pairs the tab list (null when nothing is cached) with the index to select (-1 when there is
     * none).
     */
    val tabListData = SingleLiveData<Pair<List<WplTabBean>?, Int>>()
    val errorCodeData = SingleLiveData<Int>()

    /**
     * 热启动检查
     */
    open fun checkAppHotStart() {
        val call = SystemApiCall.appHotStart(false)
            .compose(RxSchedulers.switchSchedulers()).`as`(AutoDispose.autoDisposable(this))
        call.subscribe(object : ResultCallback<JsonObject>() {
            // A successful result is ignored; only the error code is published.
            override fun onSuccess(result: JsonObject?) {}
            override fun onError(code: Int, errorMsg: String, info: JsonObject) {
                errorCodeData.setValue(code)
            }
        })
    }

    /**
     * 获取手势密码状态
     */
    open fun fetchGesturePasswordStatus() {
        // Skipped entirely when gesture login is off locally; otherwise the server flag is stored
        // as the string "1" or "0".
        if (!GesturePrefs.isGestureLoginEnabled()) return
        val call = FrameApiCall.checkEnableGesturePassword()
            ?.compose(RxSchedulers.switchSchedulersWith(false))
            ?: return
        call.`as`(AutoDispose.autoDisposable(this)).subscribe(object : ResultCallback<JsonObject>() {
            override fun onSuccess(jsonObject: JsonObject?) {
                if (jsonObject != null) {
                    val enable = if (jsonObject.get("enablegesturepassword").asBoolean) "1" else "0"
                    GesturePrefs.setGestureEnabled(enable)
                }
            }

            override fun onError(code: Int, errorMsg: String, info: JsonObject) {}
        })
    }

    /**
     * 检查手机绑定状态
     */
    open fun checkLoginIdBinding() {
        // Platform apps skip this check.
        if (AppTypeStore.isPlatformApp()) return
        val loginId = commonInfoProvider.getUserInfo().optString("loginid")
        val call = SystemApiCall.checkLoginId(loginId)
            ?.compose(RxSchedulers.switchSchedulers())
            ?: return
        call.`as`(AutoDispose.autoDisposable(this)).subscribe(object : ResultCallback<JsonObject>() {
            override fun onSuccess(jsonObject: JsonObject?) {
                if (jsonObject != null) {
                    // A missing key, or any value other than 1, counts as not bound; results are
                    // stored per login id as "true" or "false", under keys such as
                    // "<loginid>_isFace".
                    val phoneBound = jsonObject.has("cellphonebinding") && jsonObject.get("cellphonebinding").asInt == 1
                    val faceBound = jsonObject.has("facebinding") && jsonObject.get("facebinding").asInt == 1
                    ConfigStore.putString("${loginId}_isFace", faceBound.toString())
                    ConfigStore.putString("${loginId}_isPhone", phoneBound.toString())
                }
            }

            override fun onError(code: Int, errorMsg: String, info: JsonObject) {}
        })
    }

    /**
     * 处理密码修改提示
     */
    open fun showPasswordModifyPrompt(isFromServer: Boolean) {
        val forceModify = commonInfoProvider.getUserInfo().optString("forcemodifypwd")
        val modifyMode = commonInfoProvider.getUserInfo().optString("pwdmodifymode")
        // A non-numeric or empty mode parses to 0, which sends control to the forcemodifypwd
        // branch.
        val mode = MessageTipUtil.parseInt(modifyMode, 0)
        when {
            // Modes 1 and 2 use the initial-password text, and modes 1 and 3 force the change; for
            // example, mode 3 gives the regular-password text with forceUpdate true, and mode 4
            // gives the same text with forceUpdate false.
            mode in 1..4 -> {
                val isFirstLogin = mode == 1 || mode == 2
                val content = AppContext.application.getString(
                    if (isFirstLogin) R.string.user_modify_init_pwd else R.string.user_modify_regular_pwd
                )
                val forceUpdate = mode == 1 || mode == 3
                pwdPromptData.value = Pair(content, forceUpdate)
            }
            "1" == forceModify || "true".equals(forceModify, ignoreCase = true) -> {
                if (isFromServer) {
                    pwdPromptData.value = Pair(
                        AppContext.application.getString(R.string.user_modify_init_pwd),
                        false
                    )
                }
            }
        }
    }

    /**
     * 检查隐私协议版本
     */
    open fun checkAgreementVersion() {
        val call = AgreementRepository.getAgreementVersion()
            ?.compose(RxSchedulers.switchSchedulers())
            ?: return
        call.`as`(AutoDispose.autoDisposable(this)).subscribe(object : ResultCallback<JsonObject>() {
            override fun onSuccess(jsonObject: JsonObject?) {
                if (jsonObject != null && jsonObject.has("agreementVersion")) {
                    // toString keeps the JSON form, so a string value keeps its quotes (for
                    // example "\"2\"") while a number 2 becomes "2".
                    val serverVersion = jsonObject.get("agreementVersion").toString()
                    agreementVersionData.setValue(serverVersion)
                }
            }

            override fun onError(code: Int, errorMsg: String, info: JsonObject) {}
        })
    }

    /**
     * 加载 Tab 列表
     * @param selectTabGuid 需要选中的 Tab GUID
     */
    open fun loadTabList(selectTabGuid: String) {
        val tabListStr = LoginStateManager.getTabList()
        if (!TextUtils.isEmpty(tabListStr)) {
            val tabList: MutableList<WplTabBean>? = Gson().fromJson<MutableList<WplTabBean>>(
                JsonParser.parseString(tabListStr), object : TypeToken<List<WplTabBean>>() {}.getType()
            )
            var selectIndex = -1
            if (tabList != null) {
                // Drops tabs from the end until the limit holds; with 7 tabs and a maximum of 5,
                // the last two are removed.
                while (tabList.size > AccountService.maxTabCount) {
                    tabList.removeAt(tabList.size - 1)
                }
                var defaultExist = false
                var defaultIndex = 0
                // When several tabs match selectTabGuid, the last match wins; the default is the
                // first tab with ismaindefault == 1.
                for (i in tabList.indices) {
                    val tabBean = tabList[i]
                    if (TextUtils.equals(selectTabGuid, tabBean.tabguid)) {
                        selectIndex = i
                    }
                    if (tabBean.ismaindefault == 1 && !defaultExist) {
                        defaultExist = true
                        defaultIndex = i
                    }
                }
                // With no match, the first default tab is used, or index 0 if no tab is marked
                // default; an empty parsed list also ends up with index 0.
                if (selectIndex == -1) {
                    selectIndex = defaultIndex
                }
            }
            // If the JSON parses to null, the list is null and the index stays -1.
            tabListData.setValue(Pair(tabList, selectIndex))
        } else {
            // No cached tab string exists.
            tabListData.setValue(Pair<List<WplTabBean>?, Int>(null, -1))
        }
    }

    /**
     * 刷新用户信息
     */
    open fun refreshUserInfo() {
        // Skipped when a login is required or the contact plugin is disabled.
        if (WplAuthManager.isLoginRequired() || !commonInfoProvider.pluginEnable("contact")) return
        val paramMap = HashMap<String, String>()
        paramMap["method"] = "getuserinfo"
        paramMap["photourl_optimize"] = "1"
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "contact.provider.serverOperation",
            paramMap,
            object : ResponseCallback<JsonObject?> {
                override fun onFailure(code: Int, errorMsg: String?, jsonObject: JsonObject?) {
                    // Failure posts the same event as the final post on success, so listeners
                    // receive it in both cases.
                    EventBus.getDefault().post(MessageEvent(24577))
                }

                override fun onResponse(jsonObject: JsonObject?) {
                    val userInfo = jsonObject?.toString()
                    // Taken before setUserInfo overwrites it, so the comparison below sees the
                    // previous value.
                    val oldUserInfo = commonInfoProvider.getUserInfo().toString()
                    commonInfoProvider.setUserInfo(userInfo)
                    // The session is reloaded after storing so that later reads, including the
                    // prompt check, see the new info.
                    UserSession.getInstance().reload()
                    showPasswordModifyPrompt(false)
                    // 用户信息有变化时额外通知
                    if (oldUserInfo != userInfo) {
                        EventBus.getDefault().post(MessageEvent(28673))
                    }
                    EventBus.getDefault().post(MessageEvent(24577))
                }
            })
    }
}
