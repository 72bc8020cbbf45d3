/*
 * Supplies a new ECAppletStreamApi each time invoked, as a lazy initializer.
 */
package com.quaralia.ec.api.wrapper

import com.quaralia.ec.api.ECAppletStreamApi

object StreamApiFactory : () -> ECAppletStreamApi {
    override fun invoke(): ECAppletStreamApi = ECAppletStreamApi()
}
