package com.quaralia.valvirio.service.provider

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import service.api.Service2

/**
 * 工作台隐私服务
 */
interface IWplPrivacyServiceProvider : Service2 {
    /**
     * 检测是否拥有隐私策略须配置启动
     */
    fun isPrivacyRequired(activity: LifecycleOwner): Boolean

    /**
     * 检测隐私策略是否同意
     */
    fun isPrivacyAgreed(activity: LifecycleOwner): Boolean

    /**
     * 判定是否允许展示隐私策略
     */
    fun checkPrivacy(activity: LifecycleOwner): Boolean

    /**
     * 显示隐私策略对话框
     */
    fun showPrivacyDialog(fragmentManager: FragmentManager, listener: () -> Unit): Boolean

    /**
     * 仅显示一次隐私策略对话框
     */
    fun showPrivacyDialogOnce(fragmentManager: FragmentManager, listener: () -> Unit): Boolean
}
