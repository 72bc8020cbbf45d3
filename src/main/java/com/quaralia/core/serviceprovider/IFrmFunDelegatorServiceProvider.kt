/*
 * Service contract through which callers obtain an ImageLoader and a PhoneActions implementation.
 */
package com.quaralia.core.serviceprovider

import app.image.ImageLoader
import app.image.PhoneActions
import service.api.Service2

interface IFrmFunDelegatorServiceProvider : Service2 {

    fun getFunDelegator(): ImageLoader
    fun getFunHelper(): PhoneActions
}
