/*
 * Resolves the delegator provider once, when this object is first accessed, and fetches its
 * delegator and helper lazily on first use of each.
 */
package app.common

import com.quaralia.core.serviceprovider.IFrmFunDelegatorServiceProvider
import service.locator.ProviderLocator

object ServiceLocator {
    val frmFunDelegator: IFrmFunDelegatorServiceProvider = ProviderLocator.getService(
        IFrmFunDelegatorServiceProvider::class.java)
    val delegateService by lazy { frmFunDelegator.getFunDelegator() }
    val commonService by lazy { frmFunDelegator.getFunHelper() }
}
