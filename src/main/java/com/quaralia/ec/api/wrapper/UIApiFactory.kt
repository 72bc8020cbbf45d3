/*
 * Supplies a new ECAppletUIApi each time invoked, as a lazy initializer.
 */
package com.quaralia.ec.api.wrapper

import com.quaralia.ec.api.ECAppletUIApi

object UIApiFactory : () -> ECAppletUIApi {
    override fun invoke(): ECAppletUIApi = ECAppletUIApi()
}
