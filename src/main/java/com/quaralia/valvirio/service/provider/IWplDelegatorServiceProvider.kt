package com.quaralia.valvirio.service.provider

import app.navigation.MiniAppNavigator
import service.api.Service2

/**
 * 工作台事件委托
 */
interface IWplDelegatorServiceProvider : Service2 {
    /**
     * 事件委托
     */
    fun getDelegator(): MiniAppNavigator
}
