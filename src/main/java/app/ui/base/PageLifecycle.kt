package app.ui.base

import androidx.annotation.UiThread

/**
 * Description：Activity和Fragment生命周期管理规范
 */
interface PageLifecycle {

    /**
     * 初始化View
     */
    @UiThread
    fun initView()

    /**
     * 初始化数据
     */
    @UiThread
    fun initData()

    /**
     * 监听数据
     */
    @UiThread
    fun observeData()
}
