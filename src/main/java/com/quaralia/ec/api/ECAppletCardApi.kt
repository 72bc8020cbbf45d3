package com.quaralia.ec.api

import com.google.gson.JsonObject
import app.bridge.api.BridgeApi

/**
 * Weex卡片的API
 */
open class ECAppletCardApi : BridgeApi {

    /**
     * 卡片标题设置
     */
    open fun setTitle(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 操作栏按钮设置
     */
    open fun addActionBtns(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 隐藏操作栏
     */
    open fun hideActionBar(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 隐藏标题栏
     */
    open fun hideTitleBar(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 设置卡片标题按钮
     */
    open fun setTitleBtn(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 显示半透明对话框吐司
     */
    open fun showTip(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 隐藏半透明对话框
     */
    open fun hideTip(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 隐藏卡片
     */
    open fun hide(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }

    /**
     * 设置卡片内容区域高度
     */
    open fun setContentHeight(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
    }
}
