package com.quaralia.frame.common

import app.image.ImageLoader
import app.common.ServiceLocator

/**
 * The frame's delegated services, as the frame function delegator provides them.
 */
object DelegateServiceManager {
    @JvmStatic
    fun getDelegateService(): ImageLoader = ServiceLocator.delegateService
}
