/*
 * Overrides only the scan delegator, returning a new QrCodeProvider on each call; everything else
 * is inherited from the default implementation.
 */
package com.quaralia.valvirio.service.impl

import app.delegate.ScanDelegator
import app.navigation.QrCodeProvider
import com.quaralia.ec.business.service.impl.ECDefaultThirdLibDelegatorServiceImpl

open class WplECThirdLibDelegatorServiceImpl : ECDefaultThirdLibDelegatorServiceImpl() {
    override fun provideScanDelegator(): ScanDelegator? {
        return QrCodeProvider()
    }
}
