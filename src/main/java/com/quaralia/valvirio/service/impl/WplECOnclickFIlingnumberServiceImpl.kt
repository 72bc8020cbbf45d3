/*
 * Handles a click on an applet's filing number by opening a URL through the page jump service, and
 * always reports the click as handled.
 */
package com.quaralia.valvirio.service.impl

import androidx.lifecycle.LifecycleOwner
import app.common.AppContext
import service.locator.ServiceLocator
import com.quaralia.app.R
import com.quaralia.ec.network.domain.ECAboutAppletEntity
import com.quaralia.ec.serviceprovider.IECOnClickFilingnumberServiceProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider

open class WplECOnclickFIlingnumberServiceImpl : IECOnClickFilingnumberServiceProvider {
    override fun onFilingNumberClick(lifecycleOwner: LifecycleOwner, entity: ECAboutAppletEntity?): Boolean {
        var tempUrl = entity?.filingnumberqueryurl ?: ""
        // A null entity, a null URL or an empty URL all fall back to the ec_filing_number_url
        // string resource.
        if (tempUrl.isEmpty()) {
            tempUrl = AppContext.application.getString(R.string.ec_filing_number_url)
        }
        ServiceLocator.getService(IWplPageJumpServiceProvider::class.java).jumpToUrl(
                lifecycleOwner, tempUrl
        )
        return true
    }
}
