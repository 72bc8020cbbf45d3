/*
 * Provides the entry and plugin setup hooks. The lifecycle-aware entranceMain delegates to the
 * open entranceMain(type), which returns true, so a subclass can override either one.
 * personalPluginInit registers the JS bridge APIs.
 */
package com.quaralia.valvirio.service.impl

import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.jsapi.WplAuthApi
import com.quaralia.app.jsapi.WplMiniH5Api
import com.quaralia.ejs.api.AuthApi
import com.quaralia.ejs.api.MiniH5Api
import com.quaralia.ejs.jsbridge.JSBridge
import com.quaralia.valvirio.service.provider.IWplInitServiceProvider

open class WplInitServiceImpl : IWplInitServiceProvider {

    override fun entranceMain(lifecycleOwner: LifecycleOwner, type: Int): Boolean {
        return entranceMain(type)
    }

    open fun entranceMain(type: Int): Boolean {
        return true
    }

    override fun personalInit() {

    }

    override fun personalPluginInit() {
        // 注册H5化外壳能力
        JSBridge.register(MiniH5Api.RegisterName, WplMiniH5Api::class.java)
        JSBridge.register(AuthApi.RegisterName, WplAuthApi::class.java)
        jsapi.JsAuthApi.register()
        jsapi.JsApiConfig.registerDefault()
    }

    override fun personalInitViewCreate(lifecycleOwner: LifecycleOwner) {

    }

}
