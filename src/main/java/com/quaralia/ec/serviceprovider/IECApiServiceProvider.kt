package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import app.service.provider.ServiceProvider

/**
 * provide extra api configs
 */
interface IECApiServiceProvider : ServiceProvider {

    /**
     * provide extra api configs
     */
    fun provideExtraApiConfigs(
        appId: String?,
        host: LifecycleOwner
    ): HashSet<String>
}
