/*
 * Customizes the more-tools menu of an applet web page. On menu init it waits for the applet
 * detail to load and, for a logged-in user, asks the server whether that applet is already a
 * common app, caching the answer in commonMap by appguid. When menu items are built it reads that
 * cache to choose an add or remove label, and prepends feedback, share and introduction items
 * depending on login, app type and IM authentication. Tapping the common item calls the add or
 * delete API and writes the new state back into commonMap, so the next build shows the opposite
 * label. The H5 hooks do nothing and the interception hooks return false.
 */
package com.quaralia.valvirio.service.impl

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import com.quaralia.app.R
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECMoreToolsServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider
import com.google.gson.JsonObject
import framework.module.api.applet.AppletApiCall
import util.UserSession
import app.common.AppContext
import platform.core.base.common.ui.ToastUtil
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import service.locator.ServiceLocator
import app.web.chrome2.model.ToolItem
import app.valvirio.auth.AppTypeStore
import app.valvirio.auth.NoticeManager
import app.util2.PageJumper

/**
 * 应用显示更多菜单弹窗
 */
open class WplMoreToolsServiceImpl : IECMoreToolsServiceProvider {

    /**
     * Resolved once when the service is created; its isLogin() gates both the common-state query
     * and the common menu item.
     */
    val mCommonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * Holds the single pending one-shot observer on the applet detail; it is non-null only between
     * registration and either the first delivered value or the fragment's destruction.
     */
    private var observer: Observer<in ECAppletDetailEntity>? = null

    /**
     * 常用应用数据集
     */
    val commonMap = HashMap<String, String>()


    /**
     * Delegates to interceptShowMoreTools, which returns false, so the callback is not run from
     * here.
     */
    override fun interceptAppletShowMoreTools(
        fragment: ECWebFragment, callback: () -> Unit
    ): Boolean {
        return interceptShowMoreTools(fragment, callback)
    }

    /**
     * A call made while an observer is still pending does nothing, so repeated init calls do not
     * stack queries; once the pending one has fired, a later call registers a fresh one.
     */
    override fun onAppletInitMoreTools(fragment: ECWebFragment) {
        //小程序,需要等到请求成功，才能获取到appguid
        if (observer == null) {
            // observeForever is not tied to a lifecycle, so the observer removes itself after the
            // first value, and is removed when the fragment is destroyed before one arrives.
            // Otherwise it would outlive the fragment and re-run the query on every later detail
            // update.
            observer = Observer<ECAppletDetailEntity> {
                onInitMoreTools(fragment)
                if (observer != null) {
                    fragment.viewModel.appletDetailLiveData.removeObserver(observer!!)
                    observer = null
                }
            }
            // Kept in a local so the destroy handler can compare identity: if this observer
            // already fired and a newer one was registered, observer no longer equals pending and
            // the newer one is left alone.
            val pending = observer!!
            val detail = fragment.viewModel.appletDetailLiveData
            fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && observer === pending) {
                    detail.removeObserver(pending)
                    observer = null
                }
            })
            // Registered after the destroy handler; if the LiveData already holds a value,
            // observeForever delivers it at once, so the query can run and the observer remove
            // itself inside this call.
            detail.observeForever(pending)
        }
    }

    override fun interceptH5ShowMoreTools(
        fragment: ECWebFragment, callback: () -> Unit
    ): Boolean {
        return false
    }

    override fun onH5InitMoreTools(fragment: ECWebFragment) {

    }

    override fun onAppletItemEventCall(
        items: MutableList<ToolItem>, fragment: ECWebFragment
    ) {
        onItemEventCall(items, fragment)
    }

    override fun onH5ItemEventCall(items: MutableList<ToolItem>, fragment: ECWebFragment) {

    }


    /**
     * Returns false; the callback argument is not used.
     */
    fun interceptShowMoreTools(
        fragment: ECWebFragment, callback: () -> Unit
    ): Boolean {
        return false
    }

    /**
     * 已登录时查询当前小程序是否已添加为常用
     */
    fun onInitMoreTools(fragment: ECWebFragment) {
        if (mCommonInfoProvider.isLogin()) {
            val appletDetail = fragment.viewModel.appletDetailLiveData.value
            // A missing detail or appguid is passed to the query as null, and any answer is then
            // stored under the same "unknow" key that onItemEventCall falls back to.
            val appguid = appletDetail?.appguid
            // The call may return null, in which case nothing is subscribed. The answer arrives
            // asynchronously, so a menu built before it finds no entry and offers the add label.
            AppletApiCall.appletIsExistCommon(appguid)?.compose(RxSchedulers.io())
                ?.subscribe(object : ResultCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        // Responses without an "added" field are ignored, and onError leaves the
                        // cache untouched.
                        if (result != null && result.has("added")) {
                            commonMap[if (appguid == null) "unknow" else appguid] = result.get("added").asString
                        }
                    }

                    override fun onError(code: Int, errorMsg: String, data: JsonObject) {

                    }
                })
        }
    }

    /**
     * 在更多菜单头部插入常用、意见反馈、分享和介绍项
     */
    fun onItemEventCall(items: MutableList<ToolItem>, ecWebFragment: ECWebFragment) {
        // Each item is inserted at index 0, so the last one added ends up first: with every
        // condition true, the menu starts intro, share, feedback, common, then the items that were
        // passed in.
        if (mCommonInfoProvider.isLogin()) {//登录
            // A missing detail counts as not base, so the common item is still added, keyed by
            // "unknow".
            val isBaseType = ecWebFragment.viewModel.appletDetailLiveData.value?.minih5type == "base"
            if (!isBaseType) {//非基础类型小程序
                val appGuid: String =
                    ecWebFragment.viewModel.appletDetailLiveData.value?.appguid ?: "unknow"
                val added: String? = commonMap[appGuid]
                // Only the exact string "1" means common; "0", a missing entry or any other value
                // shows the add label and makes a tap call the add API.
                val isCommon = added == "1"
                val title =
                    AppContext.application.getString(if (isCommon) R.string.wpl_applet_more_remove_uasual else R.string.wpl_applet_more_add_uasual)
                val icon = if (isCommon) R.mipmap.all_btn_removecommon else R.mipmap.all_btn_addcommon
                // appGuid and isCommon are captured here, so a tap acts on the state seen when the
                // menu was built, even if commonMap changes later.
                items.add(0, ToolItem(title, icon) {
                    dealCommon(appGuid, isCommon)
                })
            }
        }

        if (!AppTypeStore.isPlatformApp()) {//表示非平台应用，添加意见反馈
            val title = AppContext.application.getString(R.string.wpl_applet_more_opinion)
            val icon = R.mipmap.personal_btn_help
            items.add(0, ToolItem(title, icon) {
                val appGuid: String? = ecWebFragment.viewModel.appletDetailLiveData.value?.appguid
                val name: String? = ecWebFragment.viewModel.appletDetailLiveData.value?.name
                // Both values are percent-encoded and null becomes empty; for example, the name
                // "My App" gives applicationname=My%20App.
                val param = String.format(
                    "applicationguid=%s&applicationname=%s", Uri.encode(appGuid ?: ""),
                    Uri.encode(name ?: "")
                )
                // The help-center switch picks the target: when it is on, the help-center applet
                // opens at its feedback page with the parameters; otherwise the feedback applet
                // opens with them as fallbackParams.
                if (NoticeManager.isHelpCenterEnabled()) {
                    PageJumper
                        .openApp(
                            ecWebFragment.viewLifecycleOwner,
                            AppContext.application.getString(R.string.mini_helpcenter),
                            AppContext.application.getString(R.string.mini_helpcenter_feedback),
                            param
                        )
                } else {
                    PageJumper
                        .openApp(
                            ecWebFragment.viewLifecycleOwner,
                            AppContext.application.getString(R.string.mini_feedback),
                            fallbackParams = param
                        )
                }

            })
        }

        // The item appears whenever the IM auth flag is set, but a tap only shares if an IM plugin
        // name is also set.
        if (UserSession.getInstance().isIMAuth) {//只有中台认证时才开放
            val title = AppContext.application.getString(R.string.wpl_applet_more_share)
            val icon = R.drawable.ic_epth5_share2
            items.add(0, ToolItem(title, icon) {
                shareApplets(ecWebFragment)
            })
        }
        val title2 = AppContext.application.getString(R.string.wpl_applet_more_intro)
        val icon2 = R.drawable.ic_epth5_intro
        // Added without any condition and last, so it is always the first item.
        items.add(0, ToolItem(title2, icon2) {
            // The delegator is looked up on each tap, not when the menu is built.
            val navigator = ServiceLocator.getService(IWplDelegatorServiceProvider::class.java).getDelegator()
            navigator.openUrl(ecWebFragment, "tabGuid=${ecWebFragment.viewModel.appletDetailLiveData.value?.appguid}", false)
        })
    }

    // 处理常用和取消常用
    private fun dealCommon(appGuid: String, remove: Boolean) {
        // remove is the isCommon value captured when the menu was built: true deletes, false adds.
        if (remove) {
            SystemApiCall.delApplication(appGuid)?.compose(RxSchedulers.io())?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(jsonObject: JsonObject?) {
                    run {
                        // Only a successful response flips the cached flag, so the next menu build
                        // shows the opposite label; on error the server message is shown and the
                        // flag stays as it was.
                        commonMap[appGuid] = "0"

                        ToastUtil.show(
                            AppContext.application.getBaseContext()
                                .getString(R.string.epth5_remove_uasual_success)
                        )
                    }
                }

                override fun onError(code: Int, errorMsg: String, data: JsonObject) {
                    ToastUtil.show(errorMsg)
                }
            })
        } else {
            SystemApiCall.addApplication(appGuid)?.compose(RxSchedulers.io())?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(jsonObject: JsonObject?) {
                    run {
                        commonMap[appGuid] = "1"

                        ToastUtil.show(
                            AppContext.application.getBaseContext()
                                .getString(R.string.epth5_add_uasual_success)
                        )
                    }
                }

                override fun onError(code: Int, errorMsg: String, data: JsonObject) {
                    ToastUtil.show(errorMsg)
                }
            })
        }
    }

    private fun shareApplets(ecWebFragment: ECWebFragment) {
        // Does nothing when no IM plugin name is set.
        if (!TextUtils.isEmpty(
                UserSession.getInstance().imPluginName
            )
        ) {
            val objectMap: HashMap<String, String> = HashMap(5)
            objectMap["method"] = "sendlinkmsg"
            val title = ecWebFragment.viewModel.appletDetailLiveData.value?.name ?: ""
            objectMap["title"] = title
            val description = ecWebFragment.viewModel.appletDetailLiveData.value?.desc ?: ""
            objectMap["description"] = description
            val icon = ecWebFragment.viewModel.appletDetailLiveData.value?.icon ?: ""
            objectMap["icon"] = icon
            objectMap["url"] = "h5://" + ecWebFragment.provideAppId()
            // The last argument is null, so no result is handled here.
            PluginRouter.getInstance().callWithMap(
                ecWebFragment.context,
                UserSession.getInstance().imPluginName, "provider", "serverOperation", objectMap, null
            )
        }
    }
}
