package com.quaralia.valvirio.service.provider

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import service.api.Service2

/**
 * 第三方登录
 */
interface IWplThirdAuthLoginServiceProvider : Service2 {
    /**
     * 设置第三方登录功能是否启动
     */
    fun setAuthEnabled(enable: Boolean)

    /**
     * 设置第三方登录项点击事件
     */
    fun setLoginClickListener(activity: AppCompatActivity, listener : View.OnClickListener)

    /**
     * 启动第三方登录
     */
    fun launchThirdAuth(activity: AppCompatActivity)

    /**
     * 执行第三方登录
     */
    fun loginWithThirdAuth( activity: AppCompatActivity, authType: String, listener: (Boolean, String?) -> Unit)
}
