/*
 * Emits a location point once a second on a background timer and passes it to the current
 * callback, from startLocating until stopLocating; the params are ignored.
 */
package com.quaralia.ec.business.service.impl

import com.quaralia.ec.business.service.provider.IECBusinessLocationServiceProvider
import com.google.gson.JsonObject
import app.location.model.LocationTrack
import java.util.Timer
import java.util.TimerTask

class ECBusinessLocationProviderImpl : IECBusinessLocationServiceProvider {

    private var running: Boolean = false
    private var timer: Timer? = null
    private var locationCallback: ((LocationTrack.LocationPoint?) -> Unit)? = null

    private var location: LocationTrack.LocationPoint? = LocationTrack.LocationPoint()

    override fun startLocating(params: JsonObject?) {
        running = true
        // Repeated start calls keep one timer, though each one still sets running to true.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    location = LocationTrack.LocationPoint()
                    // The callback is read on every tick on the timer thread, so
                    // setLocationCallback takes effect at the next tick.
                    locationCallback?.invoke(location)
                }
            }, 0, 1000)
        }
    }

    override fun stopLocating() {
        running = false
        // A cancelled Timer cannot be scheduled again, so it is dropped and the next start creates
        // a new one.
        timer?.cancel()
        timer = null
    }

    override fun isLocating(): Boolean {
        return running
    }

    override fun setLocationCallback(onLocationCallback: ((LocationTrack.LocationPoint?) -> Unit)?) {
        this.locationCallback = onLocationCallback
    }
}
