/*
 * Supplies the mini-app navigator, building a new MiniAppNavigatorImpl on every getDelegator call.
 */
package com.quaralia.valvirio.service.impl

import app.navigation.MiniAppNavigator
import app.navigation.MiniAppNavigatorImpl
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider

open class WplDelegatorServiceImpl : IWplDelegatorServiceProvider {

    override fun getDelegator(): MiniAppNavigator = MiniAppNavigatorImpl()

}
