package com.quaralia.core.util.service

import android.app.Application
import service.api.Service2

/**
 * Toast的抽象接口
 */
interface IToastProvider: Service2 {

    /**
     * @param application Application实例
     * @param message     要吐司的消息文本
     * @param duration    时长
     */
    fun showToast(application: Application, message: String?, duration: Int)

    /**
     * 是否正在显示吐司
     *
     * @return true为正在显示Toast，false为没有显示Toast
     */
    fun isToastShowing(): Boolean

}
