/*
 * Gates a JsBridge call behind a user permission prompt when the authority provider has a rule for
 * the call's apiName and methodName. checkAuthority wraps the request in an ECAuthorityActiveBean
 * whose two callbacks either run the original call or send an error response to the page. The
 * strategy first lets the provider take over the UI. Otherwise it looks up a stored per-applet
 * decision and falls back to showDialog. Dialog choices are written back under the same key, so
 * later calls skip the prompt.
 */
package app.auth.check

import android.app.Activity
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.applet.AppletHost
import app.jsbridge2.JsBridgeMessenger
import app.jsbridge2.JsResponseBuilder
import app.storage2.JsonDbRepository
import app.service.ServiceLocator
import app.ui.dialog.PermissionDialog
import app.common.AppContext
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.domain.ECAuthorityActiveBean
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * 权限检查与授权弹窗展示的业务逻辑处理类
 */
class AuthorityCheckHelper(val lifecycleOwner: LifecycleOwner) {

    /**
     * When the service cannot be loaded this is null, the lookup below yields null, and every
     * request goes straight to nextCallback.
     */
    val authorityProvider: IECAuthorityServiceProvider? =
        ServiceLocator.loadService(IECAuthorityServiceProvider::class.java)

    /**
     * 检查界面执行前的权限拦截逻辑
     *
     * @param request JsBridge 请求参数
     * @param nextCallback 如果权限通过，直接执行 JsBridge 原有调用
     * @param callback 如果权限请求不通过，则进入该回调
     */
    fun checkAuthority(
        request: ECJsRequest?,
        nextCallback: () -> Unit,
        callback: ((String) -> Unit)?
    ) {
        // 存在多个匹配项时以最后一个为准
        val authorityBean = authorityProvider
            ?.provideAuthorityBeans()
            ?.lastOrNull {
                // A rule applies only when both the apiName and the methodName equal the
                // request's.
                it.apiName == request?.apiName && it.methodName == request?.methodName
            }

        // With a rule, running the original call is left to the strategy, which may finish later
        // from a coroutine or a dialog click.
        if (authorityBean != null) {
            val req = request!!
            val strategy = createActiveStrategy()
            val activeBean = ECAuthorityActiveBean(
                apiName = req.apiName!!,
                methodName = req.methodName!!,
                title = authorityBean.title,
                content = authorityBean.content,
                params = req.params,
                onGrantedCallback = {
                    nextCallback()
                },
                onRefusedCallback = { dataJson ->
                    if (callback != null) {
                        val port = req.port!!
                        // The strategy and showDialog always refuse with null, so their refusals
                        // carry this localized default message rather than provider data.
                        val safeData = if (dataJson.isNullOrEmpty()) {
                            AppContext.application.getString(R.string.ec_error_permission_not_granted)
                        } else {
                            dataJson
                        }
                        // Weex card hosts get a Weex-format response. Every other host gets a
                        // callback script that also carries the request params.
                        val jsResult = if (lifecycleOwner is ECWeexCardView) {
                            JsBridgeMessenger.buildWeexResponse(
                                port = port,
                                data = JsResponseBuilder.error(safeData),
                                cameraId = req.iframePort,
                            )
                        } else {
                            JsBridgeMessenger.buildCallbackScript(
                                port = port,
                                data = JsResponseBuilder.error(safeData),
                                cameraId = req.iframePort,
                                jsonObject = req.params,
                            )
                        }
                        // The caller gets the built response string. When callback is null, a
                        // refusal produces nothing.
                        callback(jsResult)
                    }
                }
            )
            strategy(activeBean)
        } else {
            nextCallback()
        }
    }

    /**
     * 创建激活逻辑的具体策略
     */
    private fun createActiveStrategy(): (ECAuthorityActiveBean) -> Unit {
        return strategy@{ authUIActiveBean ->
            // 支持複寫顯示 ui
            val ret = authorityProvider
                ?.interceptCustomAuthorityActive(lifecycleOwner, authUIActiveBean)
            // Only an explicit true from the provider means it showed its own UI. Both false and a
            // null provider fall through to the built-in flow.
            if (ret != true) {
                val appId =
                    (lifecycleOwner as? AppletHost)?.provideAppId()

                // An empty appId and an empty key make both click handlers return before writing,
                // so the choice is not remembered.
                if (appId.isNullOrEmpty()) {
                    // 没有 appId 不使用持久化Dialog
                    showDialog("", authUIActiveBean, "")
                    return@strategy
                }
                // 读取授权结果执行剩余逻辑
                val dbAuthKey =
                    "ec_authority_${authUIActiveBean.apiName}.${authUIActiveBean.methodName}"
                // Launching on the owner's lifecycleScope ties the lookup to the host, so it is
                // cancelled along with it.
                lifecycleOwner.lifecycleScope.launch {
                    flow {
                        // For apiName "device" and methodName "scan", this queries
                        // "ec_authority_device.scan" in the store for this appId. catch only
                        // handles exceptions thrown here, upstream of collect.
                        emit(JsonDbRepository.create(appId).query(dbAuthKey))
                    }
                        .catch { exception ->
                            exception.printStackTrace()
                            // 发生异常直接显示Dialog
                            showDialog(appId, authUIActiveBean, dbAuthKey)
                        }.collect { dbResult ->
                            // "1":允许授权 "0":拒绝授权
                            when (dbResult) {
                                "1" -> {
                                    // 之前已授权
                                    authUIActiveBean.onGrantedCallback.invoke()
                                }

                                "0" -> {
                                    // 之前已拒绝
                                    authUIActiveBean.onRefusedCallback.invoke(null)
                                }

                                else -> {
                                    // 第一次弹窗
                                    showDialog(appId, authUIActiveBean, dbAuthKey)
                                }
                            }
                        }

                }
            }
        }
    }

    /**
     * 从小程序详情里面获取图标
     */
    private fun getIcon(): String? {
        return if (lifecycleOwner is Fragment) {
            // Only an ECWebFragment supplies an icon, read from the current applet detail in its
            // view model. All other owners get null.
            if (lifecycleOwner is ECWebFragment) {
                lifecycleOwner.run {
                    viewModel.appletDetailLiveData.value?.icon
                }
            } else {
                null
            }
        } else {
            null
        }
    }


    /**
     * 展示授权询问弹窗
     */
    private fun showDialog(
        appId: String,
        authUIActiveBean: ECAuthorityActiveBean,
        dbAuthKey: String
    ) {
        // The dialog needs a Context. An Activity is one itself, while fragments and Weex cards
        // supply theirs.
        val footprint = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity ->
                lifecycleOwner

            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val fp = footprint
        // With no Context the prompt cannot be shown, so the call is refused at once.
        if (fp == null) {
            authUIActiveBean.onRefusedCallback(null)
            return
        }

        /**
         * 用户点击【确定】后执行
         */
        fun onPositiveClick(dialog: DialogInterface, which: Int) {
            authUIActiveBean.onGrantedCallback.invoke()
            // The granted callback runs before the choice is saved, and the call is not blocked by
            // the write.
            if (appId.isEmpty()) {
                return
            }
            lifecycleOwner.lifecycleScope.launch {
                flow {
                    // Storing "1" sends the next matching request down the previously-granted
                    // branch without a dialog.
                    JsonDbRepository.create(appId).insert(dbAuthKey, "1")
                    emit(Unit)
                }
                    .catch { throwable ->
                        throwable.printStackTrace()
                    }.collect { Unit }
            }
        }

        /**
         * 用户点击【取消】后执行
         */
        fun onNegativeClick(dialog: DialogInterface, which: Int) {
            authUIActiveBean.onRefusedCallback(null)
            if (appId.isEmpty()) {
                return
            }
            lifecycleOwner.lifecycleScope.launch {
                flow {
                    // Storing "0" makes later requests refuse immediately with the default error
                    // message.
                    JsonDbRepository.create(appId).insert(dbAuthKey, "0")
                    emit(Unit)
                }
                    .catch { throwable ->
                        throwable.printStackTrace()
                    }.collect { Unit }
            }
        }

        /**
         * Dialog 取消回调
         */
        fun onCancel(dialog: DialogInterface) {
            // A cancel refuses this call only. Nothing is stored, so the dialog appears again next
            // time.
            authUIActiveBean.onRefusedCallback(null)
        }
        // Despite its name, builder holds the dialog returned by create(). That is why the cancel
        // listener is attached to it afterwards.
        val builder = PermissionDialog.Builder(fp)
            .setTitle(authUIActiveBean.title)
            .setContent(authUIActiveBean.content)
            .setIconUrl(getIcon())
            .setAllowListener(::onPositiveClick)
            .setCancelListener(::onNegativeClick)
            .create()
        builder.setOnCancelListener(::onCancel)
        builder.show()
    }
}
