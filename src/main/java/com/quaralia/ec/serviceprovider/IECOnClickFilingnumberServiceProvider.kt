/*
 * Hook for a click on an about page's filing number, given the host and an entity that may be
 * null.
 */
package com.quaralia.ec.serviceprovider

import androidx.lifecycle.LifecycleOwner
import app.service.provider.ServiceProvider
import com.quaralia.ec.network.domain.ECAboutAppletEntity

interface IECOnClickFilingnumberServiceProvider : ServiceProvider {
    /**
     * 备案号点击事件
     */
    fun onFilingNumberClick(
        host: LifecycleOwner,
        bean: ECAboutAppletEntity?
    ): Boolean
}
