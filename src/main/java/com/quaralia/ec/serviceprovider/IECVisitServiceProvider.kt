package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import app.service.provider.ServiceProvider
import com.quaralia.ec.core.bridge.domain.ECVisitCheckActiveBean

/**
 * 自定义拦截登录前的访客方式
 */
interface IECVisitServiceProvider : ServiceProvider {

    /**
     * 自定义额外的访客方式
     *
     * @param host 宿主
     * @param activeBean 权限检查bean
     *
     * @return 是否处理了访客方式
     */
    fun interceptCustomVisitTypeActive(
        host: LifecycleOwner,
        activeBean: ECVisitCheckActiveBean
    ): Boolean

    /**
     * 提供自定义的访客方式
     * 注意：需要正确一对一配合[interceptCustomVisitTypeActive]实现访客方式
     *
     * @param host 宿主
     *
     * @return 返回自定义的访客方式，仅只支持一种，如：xxxx
     */
    fun provideCurrentVisitType(
        host: LifecycleOwner
    ): String
}
