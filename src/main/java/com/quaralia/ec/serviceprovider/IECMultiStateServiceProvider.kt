package com.quaralia.ec.serviceprovider

import android.content.Context
import app.service.provider.ServiceProvider
import lib.platform.container.ui.web.state.CustomErrorLayout
import lib.platform.container.ui.web.state.CustomLoadingLayout

/**
 * 1. 启用辅助状态
 * 2. 自定义多状态错误布局
 * 3. 自定义多状态
 */
interface IECMultiStateServiceProvider : ServiceProvider {

    /**
     * 是否启动多状态显示
     */
    fun enableCustomLoadingLayout(key: String?): Boolean

    /**
     * 是否开启客户自定义错误布局状态
     */
    fun enableCustomErrorLayout(key: String?): Boolean

    /**
     * 自定义ErrorStatus
     *
     * @return CustomErrorLayout
     */
    fun provideCustomErrorLayout(context: Context): CustomErrorLayout?

    /**
     * 自定义LoadingStatus
     *
     * @param context
     * @return CustomLoadingLayout
     */
    fun provideCustomLoadingLayout(context: Context): CustomLoadingLayout?
}
