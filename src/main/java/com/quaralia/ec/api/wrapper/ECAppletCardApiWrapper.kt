/*
 * Exposes the card operations of ECAppletCardApi to JavaScript under the api name "card". invoke
 * matches the method name against nine string cases. For each case it passes the raw JSON params
 * and the result callback, unchecked, to the api method of the same name. The api object is built
 * lazily on first use by provideApi or invoke. The white, black and check list providers return an
 * empty set for every name, and provideMethodNames reports the same nine names that invoke
 * handles.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.ec.api.ECAppletCardApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * 应用卡片相关接口
 *
 * apiName : card
 * provider: ECAppletCardApi
 */
@Keep
class ECAppletCardApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * 注入生命周期
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * api 接口实例
     */
    val api: ECAppletCardApi by lazy {
        // Runs once, on the first read of api; by lazy is synchronized by default, so concurrent
        // first callers share one instance.
        ECAppletCardApi()
    }

    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun provideApi(): ECAppletCardApi {
        return api
    }

    override fun provideApiName(): String {
        // Key under which these nine methods are grouped; it matches the apiName in the class doc.
        return "card"
    }

    override fun provideApiLevel(): Int {
        return 0
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        // Every branch, else included, builds a new empty set per call, so a caller may mutate the
        // result without affecting later calls or other method names.
        return when (methodName) {
            "hideTitleBar" -> hashSetOf(
            )
            "hide" -> hashSetOf(
            )
            "setTitleBtn" -> hashSetOf(
            )
            "hideActionBar" -> hashSetOf(
            )
            "setContentHeight" -> hashSetOf(
            )
            "hideTip" -> hashSetOf(
            )
            "setTitle" -> hashSetOf(
            )
            "addActionBtns" -> hashSetOf(
            )
            "showTip" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        // Same shape as the white list: a new empty set for any method name, known or not.
        return when (methodName) {
            "hideTitleBar" -> hashSetOf(
            )
            "hide" -> hashSetOf(
            )
            "setTitleBtn" -> hashSetOf(
            )
            "hideActionBar" -> hashSetOf(
            )
            "setContentHeight" -> hashSetOf(
            )
            "hideTip" -> hashSetOf(
            )
            "setTitle" -> hashSetOf(
            )
            "addActionBtns" -> hashSetOf(
            )
            "showTip" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        // Also empty for every name, so these methods carry no per-method check entries.
        return when (methodName) {
            "hideTitleBar" -> hashSetOf(
            )
            "hide" -> hashSetOf(
            )
            "setTitleBtn" -> hashSetOf(
            )
            "hideActionBar" -> hashSetOf(
            )
            "setContentHeight" -> hashSetOf(
            )
            "hideTip" -> hashSetOf(
            )
            "setTitle" -> hashSetOf(
            )
            "addActionBtns" -> hashSetOf(
            )
            "showTip" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun invoke(apiName: String?, methodName: String?, jsParams: JsonObject?, callback: ((result: JsonObject?) -> Unit)?, callbackMap: HashMap<String, (JsonObject?) -> Unit>?) {
        // A null or empty name ends the call here without invoking callback, so the JS side gets
        // no reply.
        if (methodName.isNullOrEmpty()) return
        // Names outside the nine cases match no branch and also leave callback untouched;
        // jsParams, possibly null, is handed to the api method as-is.
        when (methodName) {
            "hideTitleBar" -> {
                api.hideTitleBar(jsParams, callback)
            }
            "hide" -> {
                api.hide(jsParams, callback)
            }
            "setTitleBtn" -> {
                api.setTitleBtn(jsParams, callback)
            }
            "hideActionBar" -> {
                api.hideActionBar(jsParams, callback)
            }
            "setContentHeight" -> {
                api.setContentHeight(jsParams, callback)
            }
            "hideTip" -> {
                api.hideTip(jsParams, callback)
            }
            "setTitle" -> {
                api.setTitle(jsParams, callback)
            }
            "addActionBtns" -> {
                api.addActionBtns(jsParams, callback)
            }
            "showTip" -> {
                api.showTip(jsParams, callback)
            }
        }
    }

    override fun provideMethodNames(): ArrayList<String> {
        // Same nine names as the invoke cases, in a different order; a name added here also needs
        // an invoke branch, or calls to it get no reply.
        return arrayListOf(
                "setTitle",//设置卡片的title
                "hide",//关闭当前卡片
                "hideTitleBar",//隐藏title
                "addActionBtns",//设置卡片的action按钮
                "hideActionBar",//隐藏卡片action按钮
                "showTip",
                "hideTip",
                "setTitleBtn",//设置title按钮
                "setContentHeight"
        )
    }
}
