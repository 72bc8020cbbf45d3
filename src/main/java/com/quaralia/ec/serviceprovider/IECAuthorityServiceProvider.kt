package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import app.service.provider.ServiceProvider
import com.quaralia.ec.core.bridge.domain.ECAuthorityActiveBean
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean

/**
 * 1. provide custom biz authority before ec core authority check
 * 2. over write local biz authority check
 */
interface IECAuthorityServiceProvider : ServiceProvider {
    /**
     * provide custom biz authority before ec core authority check
     */
    fun provideAuthorityBeans(): Set<ECAuthorityStrategyBean>

    /**
     * 本地拦截即可完成某接口的权限认证，这里可以自行配置拦截，例如：PCA权限
     *
     * @param host 宿主
     * @param activeBean 权限检查bean
     *
     * @return 是否处理了第三方的权限检查
     */
    fun interceptCustomAuthorityActive(
        host: LifecycleOwner,
        activeBean: ECAuthorityActiveBean
    ): Boolean
}
