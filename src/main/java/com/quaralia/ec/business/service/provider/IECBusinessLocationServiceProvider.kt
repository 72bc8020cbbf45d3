/*
 * Declares a service contract to start location tracking with optional JSON parameters, stop it,
 * and ask whether it is running.
 */
package com.quaralia.ec.business.service.provider

import app.location.model.LocationTrack.LocationPoint
import com.google.gson.JsonObject
import service.api.IBaseServiceProvider

interface IECBusinessLocationServiceProvider : IBaseServiceProvider {

    fun startLocating(params: JsonObject?)

    fun stopLocating()

    fun isLocating(): Boolean

    /**
     * The callback takes a nullable LocationPoint, so a handler must cope with null.
     */
    fun setLocationCallback(callback: ((LocationPoint?) -> Unit)?)

}
