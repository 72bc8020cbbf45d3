/*
 * Exposes six Activity lifecycle callbacks for a host to register with its Application. Every
 * getter has a nullable return type, so a caller must skip any null result before registering it.
 */
package com.quaralia.valvirio.service.provider

import android.app.Application
import service.api.Service2

/**
 * 自定义生命周期事件回调接口
 */
interface IWplLifecycleCallbacksServiceProvider : Service2 {

    fun getAppRestartCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getBaseActivityCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getActivityTrackCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getActivityStackCallbacks(): Application.ActivityLifecycleCallbacks?

    fun getNoticeFloatingLifecycle(): Application.ActivityLifecycleCallbacks?

    fun getSecureScreenCallbacks(): Application.ActivityLifecycleCallbacks?

}
