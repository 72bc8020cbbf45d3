package com.quaralia.valvirio.service.provider

import android.app.Application
import service.api.Service2

/**
 * 自定义生命周期事件回调接口
 */
interface IWplLifecycleCallbacksServiceProvider : Service2 {

    /**
     * Each getter may return null, so a provider can leave any of these callback slots empty.
     */
    fun getPrimaryCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getSecondaryCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getExtraCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getCustomCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getPluginCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getAdditionalCallbacks(): Application.ActivityLifecycleCallbacks?

}
