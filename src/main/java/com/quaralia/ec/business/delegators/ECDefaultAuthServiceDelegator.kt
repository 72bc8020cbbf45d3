/*
 * Extends the default authority service provider so that it registers four more permission
 * strategies and handles one custom API request itself. provideAuthorityBeans starts from the
 * parent's set and adds beans that pair an API group and method with a title and content text read
 * from the app's string resources. interceptCustomAuthorityActive answers matching requests
 * directly and passes every other request to the parent implementation.
 */
package com.quaralia.ec.business.delegators

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.business.R
import com.quaralia.ec.core.bridge.domain.ECAuthorityActiveBean
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean
import com.quaralia.ec.serviceprovider.impl.ECDefaultAuthorityServiceProvider
import app.common.AppContext

internal open class ECDefaultAuthServiceDelegator : ECDefaultAuthorityServiceProvider() {

    override fun provideAuthorityBeans(): MutableSet<ECAuthorityStrategyBean> {
        // toHashSet copies the parent's result, so the new beans go into a fresh mutable set
        // rather than the parent's own set. Whether a bean equal to one of the parent's is kept
        // once depends on the bean's equality. The strings are resolved through
        // AppContext.application on every call, so the application must already be set when this
        // runs.
        return super.provideAuthorityBeans().toHashSet().apply {
            addAll(
                setOf(
                    ECAuthorityStrategyBean(
                        "runtime",
                        "getGeolocation",
                        AppContext.application.getString(R.string.ec_permission_title_getgeolocation),
                        AppContext.application.getString(R.string.ec_permission_content_getgeolocation)
                    ),
                    ECAuthorityStrategyBean(
                        "audio",
                        "startRecord",
                        AppContext.application.getString(R.string.ec_permission_title_startrecord),
                        AppContext.application.getString(R.string.ec_permission_content_startrecord)
                    ),
                    ECAuthorityStrategyBean(
                        "auth",
                        "getUserInfo",
                        AppContext.application.getString(R.string.ec_permission_title_getuserinfo),
                        AppContext.application.getString(R.string.ec_permission_content_getuserinfo)
                    ),
                    ECAuthorityStrategyBean(
                        "runtime",
                        "startLocationUpdate",
                        AppContext.application.getString(R.string.ec_permission_title_startlocationupdate),
                        AppContext.application.getString(R.string.ec_permission_content_startlocationupdate)
                    ),
                )
            )
        }
    }

    // customApi.customMethod is granted right away without asking the user
    override fun interceptCustomAuthorityActive(
        lifecycleOwner: LifecycleOwner,
        activeBean: ECAuthorityActiveBean
    ): Boolean {
        // The Boolean tells the caller whether the request was handled here. A matching request
        // reports true after its callback has run, and any other request reports whatever the
        // parent decides.
        return when {
            activeBean.apiName == "customApi" && activeBean.methodName == "customMethod" -> {
                // The granted callback runs synchronously, before true is returned.
                activeBean.onGrantedCallback.invoke()
                true
            }
            activeBean.apiName == "customApi" && activeBean.methodName == "customMethod" -> {
                activeBean.onGrantedCallback.invoke()
                true
            }
            else -> {
                // All other API and method pairs, including other methods on customApi, fall
                // through to the parent's handling.
                super.interceptCustomAuthorityActive(lifecycleOwner, activeBean)
            }
        }
    }
}
