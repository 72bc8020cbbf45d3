/*
 * Exposes device operations of ECAppletDeviceApi to JavaScript under the api name "device". invoke
 * dispatches on the method name to the api method of the same name and passes the injected
 * lifecycleOwner to eight of them. Four methods (callPhone, checkPermissions, setZoomControl,
 * sendMsg) validate their required params first. When a param is absent or unreadable, they answer
 * through callback with a JsResponseBuilder error and do not call the api. The white, black and
 * check list providers return fixed string sets per method, and only a few methods have nonempty
 * ones.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletDeviceApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * 设备相关接口
 *
 * apiName : device
 * provider: ECAppletDeviceApi
 */
@Keep
class ECAppletDeviceApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * 注入生命周期
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * api 接口实例
     */
    val api: ECAppletDeviceApi by lazy {
        // Built once, on the first read of api from provideApi or invoke.
        ECAppletDeviceApi()
    }

    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // Must run before invoke reaches setEnableShot, closeInputKeyboard, sendTo,
        // isHasVirtualPosApp, setOrientation, vibrate, requestPermissions or setZoomControl;
        // reading the lateinit field earlier throws UninitializedPropertyAccessException.
        this.lifecycleOwner = lifecycleOwner
    }

    override fun provideApi(): ECAppletDeviceApi {
        return api
    }

    override fun provideApiName(): String {
        // Key under which these methods are grouped; it matches the apiName in the class doc.
        return "device"
    }

    override fun provideApiLevel(): Int {
        return 0
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        // Only goAppSetting ("mp", "weex") and checkPermissions ("h5", "mp", "weex") have entries;
        // every other name, unknown ones included, gets a new empty set.
        return when (methodName) {
            "setEnableShot" -> hashSetOf(
            )
            "getDeviceId" -> hashSetOf(
            )
            "closeInputKeyboard" -> hashSetOf(
            )
            "callPhone" -> hashSetOf(
            )
            "sendTo" -> hashSetOf(
            )
            "getScreenInfo" -> hashSetOf(
            )
            "goAppSetting" -> hashSetOf(
                    "mp",
                    "weex"
            )
            "isTablet" -> hashSetOf(
            )
            "checkPermissions" -> hashSetOf(
                    "h5",
                    "mp",
                    "weex"
            )
            "beep" -> hashSetOf(
            )
            "shakeEnable" -> hashSetOf(
            )
            "isHasVirtualPosApp" -> hashSetOf(
            )
            "getVendorInfo" -> hashSetOf(
            )
            "setOrientation" -> hashSetOf(
            )
            "vibrate" -> hashSetOf(
            )
            "getDeviceInfo" -> hashSetOf(
            )
            "shakeDisable" -> hashSetOf(
            )
            "requestPermissions" -> hashSetOf(
            )
            "getNetWorkInfo" -> hashSetOf(
            )
            "getMacAddress" -> hashSetOf(
            )
            "setZoomControl" -> hashSetOf(
            )
            "sendMsg" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        // Only setOrientation and setZoomControl have an entry, "weex" in both; all other names
        // get a new empty set.
        return when (methodName) {
            "setEnableShot" -> hashSetOf(
            )
            "getDeviceId" -> hashSetOf(
            )
            "closeInputKeyboard" -> hashSetOf(
            )
            "callPhone" -> hashSetOf(
            )
            "sendTo" -> hashSetOf(
            )
            "getScreenInfo" -> hashSetOf(
            )
            "goAppSetting" -> hashSetOf(
            )
            "isTablet" -> hashSetOf(
            )
            "checkPermissions" -> hashSetOf(
            )
            "beep" -> hashSetOf(
            )
            "shakeEnable" -> hashSetOf(
            )
            "isHasVirtualPosApp" -> hashSetOf(
            )
            "getVendorInfo" -> hashSetOf(
            )
            "setOrientation" -> hashSetOf(
                    "weex"
            )
            "vibrate" -> hashSetOf(
            )
            "getDeviceInfo" -> hashSetOf(
            )
            "shakeDisable" -> hashSetOf(
            )
            "requestPermissions" -> hashSetOf(
            )
            "getNetWorkInfo" -> hashSetOf(
            )
            "getMacAddress" -> hashSetOf(
            )
            "setZoomControl" -> hashSetOf(
                    "weex"
            )
            "sendMsg" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        // Only goAppSetting has an entry, "h5", which makes it the one method with entries in both
        // this set and the white list.
        return when (methodName) {
            "setEnableShot" -> hashSetOf(
            )
            "getDeviceId" -> hashSetOf(
            )
            "closeInputKeyboard" -> hashSetOf(
            )
            "callPhone" -> hashSetOf(
            )
            "sendTo" -> hashSetOf(
            )
            "getScreenInfo" -> hashSetOf(
            )
            "goAppSetting" -> hashSetOf(
                    "h5"
            )
            "isTablet" -> hashSetOf(
            )
            "checkPermissions" -> hashSetOf(
            )
            "beep" -> hashSetOf(
            )
            "shakeEnable" -> hashSetOf(
            )
            "isHasVirtualPosApp" -> hashSetOf(
            )
            "getVendorInfo" -> hashSetOf(
            )
            "setOrientation" -> hashSetOf(
            )
            "vibrate" -> hashSetOf(
            )
            "getDeviceInfo" -> hashSetOf(
            )
            "shakeDisable" -> hashSetOf(
            )
            "requestPermissions" -> hashSetOf(
            )
            "getNetWorkInfo" -> hashSetOf(
            )
            "getMacAddress" -> hashSetOf(
            )
            "setZoomControl" -> hashSetOf(
            )
            "sendMsg" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun invoke(apiName: String?, methodName: String?, jsParams: JsonObject?, callback: ((result: JsonObject?) -> Unit)?, callbackMap: HashMap<String, (JsonObject?) -> Unit>?) {
        // A null or empty name returns here without invoking callback, so no reply is sent.
        if (methodName.isNullOrEmpty()) return
        // A name matching no case falls through and callback is never invoked.
        when (methodName) {
            "setEnableShot" -> {
                api.setEnableShot(lifecycleOwner,jsParams, callback)
            }
            "getDeviceId" -> {
                api.getDeviceId(jsParams, callback)
            }
            "closeInputKeyboard" -> {
                api.closeInputKeyboard(lifecycleOwner,jsParams, callback)
            }
            "callPhone" -> {
                // The try wraps only the param checks, so an exception thrown inside api.callPhone
                // is not caught here.
                try {
                    // 缺失、为 JsonNull 或为空字符串均视为缺参
                    if (jsParams?.get("phoneNum")?.isJsonNull != false
                            || jsParams?.get("phoneNum")?.asString.isNullOrEmpty()) {
                        // A null jsParams makes the first clause true, as does a missing key; e.g.
                        // {"phoneNum": ""} ends here, while {"phoneNum": 42} passes because
                        // asString turns the number into "42".
                        callback?.invoke(JsResponseBuilder.error("required string param: phoneNum"))
                        return
                    }
                } catch (e: Exception) {
                    // Reached when asString throws, e.g. for a JSON object value; the reply text
                    // is the exception's toString, not the required-param message.
                    callback?.invoke(JsResponseBuilder.error("$e"))
                    return
                }
                // Only a non-empty, string-convertible phoneNum gets this far.
                api.callPhone(jsParams, callback)
            }
            "sendTo" -> {
                api.sendTo(lifecycleOwner,jsParams, callback)
            }
            "getScreenInfo" -> {
                api.getScreenInfo(jsParams, callback)
            }
            "goAppSetting" -> {
                api.goAppSetting(jsParams, callback)
            }
            "isTablet" -> {
                api.isTablet(jsParams, callback)
            }
            "checkPermissions" -> {
                try {
                    // asInt returns a non-null Int, so this test catches only a null jsParams or
                    // an absent key; a JsonNull or "abc" throws and goes to the catch, while "5"
                    // parses to 5 and passes.
                    if (jsParams?.get("permissionsType")?.asInt == null) {
                        callback?.invoke(JsResponseBuilder.error("required int param: permissionsType"))
                        return
                    }
                } catch (e: Exception) {
                    // The error text here is the exception's toString, so the JS side sees a
                    // different message for a malformed value than for a missing one.
                    callback?.invoke(JsResponseBuilder.error("$e"))
                    return
                }
                // Only a present, int-convertible permissionsType gets this far.
                api.checkPermissions(jsParams, callback)
            }
            "beep" -> {
                api.beep(jsParams, callback)
            }
            "shakeEnable" -> {
                api.shakeEnable(jsParams, callback)
            }
            "isHasVirtualPosApp" -> {
                api.isHasVirtualPosApp(lifecycleOwner,jsParams, callback)
            }
            "getVendorInfo" -> {
                api.getVendorInfo(jsParams, callback)
            }
            "setOrientation" -> {
                api.setOrientation(lifecycleOwner,jsParams, callback)
            }
            "vibrate" -> {
                api.vibrate(lifecycleOwner,jsParams, callback)
            }
            "getDeviceInfo" -> {
                api.getDeviceInfo(jsParams, callback)
            }
            "shakeDisable" -> {
                api.shakeDisable(jsParams, callback)
            }
            "requestPermissions" -> {
                api.requestPermissions(lifecycleOwner,jsParams, callback)
            }
            "getNetWorkInfo" -> {
                api.getNetWorkInfo(jsParams, callback)
            }
            "getMacAddress" -> {
                api.getMacAddress(jsParams, callback)
            }
            "setZoomControl" -> {
                try {
                    // Same rule as permissionsType; e.g. {"isShow": true} makes asInt try to parse
                    // "true", and the thrown NumberFormatException is reported through the catch.
                    if (jsParams?.get("isShow")?.asInt == null) {
                        callback?.invoke(JsResponseBuilder.error("required int param: isShow"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error("$e"))
                    return
                }
                // Needs lifecycleOwner, so it also depends on injectLifecycleOwner having run.
                api.setZoomControl(lifecycleOwner,jsParams, callback)
            }
            "sendMsg" -> {
                try {
                    // phoneNum is checked before message, so when both are missing only the
                    // phoneNum error is sent.
                    if (jsParams?.get("phoneNum")?.isJsonNull != false
                            || jsParams?.get("phoneNum")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: phoneNum"))
                        return
                    }
                    // Same missing, JsonNull or empty-string rule as phoneNum; a whitespace-only
                    // message is not empty and passes.
                    if (jsParams?.get("message")?.isJsonNull != false
                            || jsParams?.get("message")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: message"))
                        return
                    }
                } catch (e: Exception) {
                    // Catches an asString failure on either field, e.g. an object value for
                    // message after phoneNum has passed.
                    callback?.invoke(JsResponseBuilder.error("$e"))
                    return
                }
                // Reached only when both phoneNum and message are non-empty strings.
                api.sendMsg(jsParams, callback)
            }
        }
    }

    override fun provideMethodNames(): ArrayList<String> {
        // Holds the same 22 names that invoke handles, in another order. A new name needs an
        // invoke branch and, where required, entries in the three list providers.
        return arrayListOf(
                "getDeviceId",//获取设备id
                "isTablet",//判断设备类型
                "getVendorInfo",//获取设备系统及制造商信息
                "getNetWorkInfo",//获取网络状态
                "getScreenInfo",//获取屏幕信息
                "getDeviceInfo",//获取设备信息
                "callPhone",//调用拨打电话页面
                "sendMsg",//调用信息发送页面
                "vibrate",//使设备振动
                "beep",//使设备蜂鸣声
                "goAppSetting",//进入系统设置、权限设置
                "checkPermissions",//检测当前应用是否具有某项权限
                "requestPermissions",//申请应用权限
                "setZoomControl",
                "getMacAddress",//获取 mac 地址
                "setEnableShot",//设置页面截屏功能可用还是禁用
                "isHasVirtualPosApp",//终端是否有对应的虚拟POS应用
                "closeInputKeyboard",//调用系统的隐藏键盘的方法
                "setOrientation",//设置屏幕方向
                "sendTo",//选择转发对象
                "shakeEnable",//启动震动监听
                "shakeDisable"//关闭震动监听
        )
    }
}
