/*
 * Open, internal default for IECAuthorityServiceProvider that contributes nothing: no extra
 * strategy beans and no custom authority check.
 */
package com.quaralia.ec.serviceprovider.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.core.bridge.domain.ECAuthorityActiveBean
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider

internal open class ECDefaultAuthorityServiceProvider : IECAuthorityServiceProvider {
    /**
     * A new empty set is built on each call.
     */
    override fun provideAuthorityBeans(): Set<ECAuthorityStrategyBean> {
        return hashSetOf<ECAuthorityStrategyBean>()
    }

    override fun interceptCustomAuthorityActive(
        lifecycleOwner: LifecycleOwner,
        activeBean: ECAuthorityActiveBean
    ): Boolean {
        // Returning false reports that no custom check was handled.
        return false
    }
}
