/*
 * Builds a new ECBusinessIOApi on each call, for use as a lazy initializer.
 */
package com.quaralia.ec.api.wrapper

import com.quaralia.ec.business.businessapi.ECBusinessIOApi

internal object ApiFactory : () -> ECBusinessIOApi {
    override fun invoke(): ECBusinessIOApi = ECBusinessIOApi()
}
