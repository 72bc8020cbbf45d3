/*
 * Declares a service contract to start a GPS signal-strength request that reports JSON results
 * through an optional callback, and to cancel it.
 */
package com.quaralia.ec.business.service.provider

import com.google.gson.JsonObject
import service.api.IBaseServiceProvider

interface IECGpsSignalStrengthServiceProvider : IBaseServiceProvider {

    fun startSignalStrength(params: JsonObject?, callback: ((result: JsonObject) -> Unit)?)

    fun cancelSignalStrength()

}
