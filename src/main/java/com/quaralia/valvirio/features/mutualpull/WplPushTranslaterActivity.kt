/*
 * Acts as the invisible entry point for push messages. Every intent, whether from creation or from
 * onNewIntent, is passed to the push service provider, and the activity finishes right after.
 */
package com.quaralia.valvirio.features.mutualpull

import android.content.Intent
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.valvirio.service.provider.IWplPushServiceProvider
import service.locator.ServiceLocator

/**
 * 推送消息统一入口
 */
open class WplPushTranslaterActivity : BaseMvvmActivity() {
    /**
     * The provider is fetched with getService and used without a null check.
     */
    private val pushServiceProvider = ServiceLocator.getService(IWplPushServiceProvider::class.java)

    /**
     * 初始化视图
     */
    override fun initView() {
        // 设置透明
        rootBinding.root.alpha = 0f
        val params = window.attributes
        params.alpha = 0f
        window.attributes = params
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // 处理具体响应
        pushServiceProvider.handlePushIntent(this@WplPushTranslaterActivity,intent)
        finish()
    }

    /**
     * 观察数据
     */
    override fun observeData() {
    }

    /**
     * 当接收到新的 Intent 时调用此方法
     */
    override fun onNewIntent(intentOther: Intent?) {
        super.onNewIntent(intentOther)
        // A null new intent is skipped, but the activity still finishes.
        intentOther?.let {
            pushServiceProvider.handlePushIntent(this@WplPushTranslaterActivity,it)
        }
        finish()
    }
}
