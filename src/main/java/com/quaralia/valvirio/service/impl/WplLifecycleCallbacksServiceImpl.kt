/*
 * Returns the app's lifecycle callback objects through six getters, one for each callbacks class,
 * and none of them caches its result. Every call therefore builds a new instance, so two calls to
 * the same getter give distinct objects. The class is open, so a subclass can override any single
 * getter to supply a different object while keeping the others.
 */
package com.quaralia.valvirio.service.impl

import app.lifecycle.ActivityStackCallbacks
import app.lifecycle.ActivityTrackCallbacks
import app.lifecycle.AppRestartCallbacks
import app.lifecycle.BaseActivityCallbacks
import app.lifecycle.SecureScreenCallbacks
import app.notice.floating.NoticeFloatingLifecycle
import com.quaralia.valvirio.service.provider.IWplLifecycleCallbacksServiceProvider

/**
 * @description: 生命周期监听
 */

open class WplLifecycleCallbacksServiceImpl : IWplLifecycleCallbacksServiceProvider {

    override fun getAppRestartCallbacks(): AppRestartCallbacks {
        return AppRestartCallbacks()
    }

    override fun getBaseActivityCallbacks(): BaseActivityCallbacks {
        return BaseActivityCallbacks()
    }

    override fun getActivityTrackCallbacks(): ActivityTrackCallbacks {
        return ActivityTrackCallbacks()
    }

    override fun getActivityStackCallbacks(): ActivityStackCallbacks {
        return ActivityStackCallbacks()
    }

    override fun getNoticeFloatingLifecycle(): NoticeFloatingLifecycle {
        return NoticeFloatingLifecycle()
    }

    override fun getSecureScreenCallbacks(): SecureScreenCallbacks {
        return SecureScreenCallbacks()
    }

}
