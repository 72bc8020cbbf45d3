package com.quaralia.ec.business.service.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.serviceprovider.IECApiServiceProvider

/**
 * 自定义Server可配置的API列表
 */
open class ECBusinessApiServiceImpl : IECApiServiceProvider {
    /**
     * Returns a new set holding only "auth", whatever the app id or owner.
     */
    override fun provideExtraApiConfigs(appId: String?, lifecycleOwner: LifecycleOwner): HashSet<String> {
        return hashSetOf("auth")
    }
}
