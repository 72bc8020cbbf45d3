package com.quaralia.valvirio.service.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.business.service.impl.ECBusinessApiServiceImpl

/**
 * 应用自己的API列表: the business default plus the names of the app's API wrappers
 */
class WplApiServiceImpl : ECBusinessApiServiceImpl() {
    override fun provideExtraApiConfigs(appId: String?, lifecycleOwner: LifecycleOwner): HashSet<String> {
        return super.provideExtraApiConfigs(appId, lifecycleOwner).also {
            it.addAll(listOf("login", "internallogin", "personal", "internalpersonal", "internalcontact", "wplutil", "portal"))
        }
    }
}
