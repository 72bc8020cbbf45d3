/*
 * Handles the network work behind the account screen: it reads which sign-in bindings the user
 * has, changes the password, registers a face and uploads a new avatar. Each method passes a
 * ResponseCallback to AccountModel or PluginRouter and reports the result through the PageHost and
 * SetPasswordActivity given to the constructor. A password change is two chained calls: a plugin
 * call produces the value to submit, and only its success callback starts changePassword. Binding
 * flags are cached in ConfigStore under "<loginid>_isFace" and "<loginid>_isPhone", and
 * registerFace also writes the face flag.
 */
package com.quaralia.app.v820.main.set_password

import android.text.TextUtils
import app.common.ConfigStore
import platform.core.base.common.ui.ToastUtil
import app.event.MessageEvent
import app.core.callback.ResponseCallback
import base.frame.app.main.tab.account.AccountModel
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import service.locator.ServiceLocator
import ui.search.PageHost
import lib.frame.core.service.util.AppUtil

open class SetPasswordPresenter(val control: PageHost, val view: SetPasswordActivity) {

    val accountModel = AccountModel()

    /**
     * Looked up once when the presenter is built, but userInfo is read again on each call, so
     * every request uses the current loginid.
     */
    private val infoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * Caches both binding flags and tells the view which binding options to offer. Only unbound
     * methods are offered. Example: cellphonebinding 1, facebinding 0 and phone binding enabled
     * give setBindingOptions(true, false).
     */
    open fun loadBindingStatus() {
        val loginId = infoProvider.userInfo.optString("loginid")
        accountModel.getBindingStatus(
            loginId
            , object : ResponseCallback<JsonObject> {
                override fun onResponse(response: JsonObject?) {
                    // A null response leaves both the cache and the view untouched.
                    response ?: return
                    // A missing or unreadable flag counts as "not bound"
                    val isPhone = response.takeIf {
                        it.has("cellphonebinding")
                    }?.run {
                        try {
                            get("cellphonebinding").asInt == 1
                        } catch (e: Exception) {
                            false
                        }
                    } ?: false
                    val isFace = response.takeIf {
                        it.has("facebinding")
                    }?.run {
                        try {
                            get("facebinding").asInt == 1
                        } catch (e: Exception) {
                            false
                        }
                    } ?: false
                    // Flags are stored as the strings "true" or "false". For loginid "u1" the keys
                    // are "u1_isFace" and "u1_isPhone".
                    ConfigStore.putString(loginId.plus("_").plus("isFace"), isFace.toString())
                    ConfigStore.putString(loginId.plus("_").plus("isPhone"), isPhone.toString())
                    // When phone binding is switched off for the app, the phone option stays off
                    // whatever the server reports.
                    if (AppUtil.isPhoneBindingEnabled()) {
                        view.setBindingOptions(!isFace, !isPhone)
                    } else {
                        view.setBindingOptions(!isFace, false)
                    }
                }

                override fun onFailure(
                    code: Int
                    , message: String?
                    , response: JsonObject?
                ) {
                    // On failure both options are hidden and nothing is written, so any earlier
                    // cached flags remain.
                    view.setBindingOptions(false, false)
                }
            }
        )
    }

    /**
     * The raw password is only handed to the plugin call. changePassword receives the plugin's
     * "result" field instead.
     */
    open fun submitNewPassword(newPwd: String) {
        var params = hashMapOf<String, String>()
        params["method"] = "encryptSM2"
        params["plaintext"] = newPwd
        val publicKey = ConfigStore.getString("sm2-public-key")
        // The "pubk" entry is left out when no key is stored or the stored key is empty.
        if (publicKey?.isNotEmpty() == true) {
            params["pubk"] = publicKey
        }
        PluginRouter.getInstance().callByPath(
            // 执行 method = encryptSM2 的请求
            control.context, "sm.provider.operation", params, object : ResponseCallback<JsonObject> {

                override fun onResponse(response: JsonObject?) {
                    // 执行 修改密码 的请求
                    accountModel.changePassword(
                        response?.get("result")?.asString, object : ResponseCallback<JsonObject> {
                            override fun onResponse(response: JsonObject?) {
                                ToastUtil.show(control.context.getString(R.string.pwd_change_success))
                                // Both the host activity and the page control are finished, so the
                                // screen closes after a successful change.
                                control.activity.finish()
                                control.finish()
                            }

                            override fun onFailure(
                                code: Int
                                , message: String?
                                , response: JsonObject?
                            ) {
                                // A null server message produces an empty toast.
                                ToastUtil.show(message ?: "")
                            }
                        }
                    )
                }

                override fun onFailure(
                    code: Int
                    , message: String?
                    , response: JsonObject?
                ) {
                    // This covers the first step: if it fails, changePassword is never called.
                    ToastUtil.show(message ?: "")
                }
            }
        )
    }

    /**
     * Only a non-null success response sets the cached face flag to "true". A null response is
     * ignored without feedback.
     */
    open fun registerFace() {
        accountModel.registerFace(object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                if (response != null) {
                    ConfigStore.putString(infoProvider.userInfo.optString("loginid") + "_isFace", "true")
                    ToastUtil.show(control.context.getString(R.string.face_has_bind))
                }
            }

            override fun onFailure(
                code: Int
                , message: String?
                , response: JsonObject?
            ) {
                ToastUtil.show("注册人脸失败")
            }
        })
    }

    /**
     * The loading indicator shown here is hidden on each outcome: upload failure, refetch success
     * and refetch failure. A successful upload is followed by a fresh user-info fetch so the new
     * photo is picked up.
     */
    open fun uploadHead(path: String) {
        control.showLoading()
        accountModel.uploadHead(path, object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                val apiParam = mapOf<String, String>(
                    "method" to "getuserinfo_v8", "photourl_optimize" to "1"
                )
                PluginRouter.getInstance().callByPath(
                    control.context, "contact.provider.serverOperation", apiParam,
                    object : ResponseCallback<JsonObject> {
                        override fun onResponse(response: JsonObject?) {
                            control.hideLoading()
                            val userInfoStr = response?.toString()
                            // The whole response, serialized to a string, replaces the stored user
                            // info. A null response passes null.
                            infoProvider.setUserInfo(userInfoStr)
                            // Notifies EventBus subscribers after the stored user info has been
                            // replaced.
                            EventBus.getDefault().post(MessageEvent(28673))
                            ToastUtil.show(control.context.getString(R.string.user_change_head_success))
                        }

                        override fun onFailure(
                            code: Int
                            , message: String?
                            , response: JsonObject?
                        ) {
                            // The upload has already succeeded here, but a failed refetch only
                            // hides the loading indicator and shows no message.
                            control.hideLoading()
                        }
                    }
                )
            }

            override fun onFailure(
                code: Int
                , message: String?
                , response: JsonObject?
            ) {
                control.hideLoading()
                // The server message is shown when present, and the generic failure text is used
                // when it is null or empty.
                control.setHint(
                    if (!TextUtils.isEmpty(message)) message else control.context.getString(R.string.user_change_fail)
                )
            }
        })
    }

}
