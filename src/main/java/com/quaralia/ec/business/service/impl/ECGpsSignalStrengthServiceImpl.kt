/*
 * Reports GPS signal strength together with coordinates to a callback, first from the last known
 * GPS fix and then on each GPS update. startSignalStrength drops any earlier listener and
 * registers a new one for updates at least 2000 ms apart with no minimum distance. It reports
 * zeros when the location service or a last fix is missing. reportLocation maps accuracy in metres
 * to a strength of 2, 1 or 0, and cancelSignalStrength unregisters the listener.
 */
package com.quaralia.ec.business.service.impl

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.quaralia.ec.business.service.provider.IECGpsSignalStrengthServiceProvider
import com.google.gson.JsonObject
import app.common.AppContext

/**
 * GPS信号强度服务实现类
 */
open class ECGpsSignalStrengthServiceImpl : IECGpsSignalStrengthServiceProvider {

    /**
     * lm is read in cancelSignalStrength only when a listener exists, and a listener is set only
     * after lm is assigned, so the first cancel does not hit an uninitialised lm.
     */
    lateinit var lm: LocationManager
    var locationListener: LocationListener? = null

    @SuppressLint("MissingPermission")
    override fun startSignalStrength(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Cancelling first means repeated starts never leave an earlier listener registered.
        cancelSignalStrength()
        lm = AppContext.application
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            ?: run {
                // Without a location manager, strength and coordinates are reported as 0 and no
                // listener is registered.
                callback?.invoke(JsonObject().apply {
                    addProperty("GPSStrength", 0)
                    addProperty("longitude", 0)
                    addProperty("latitude", 0)
                })
                return
            }
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                reportLocation(location, callback)
            }

            override fun onProviderDisabled(provider: String) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onStatusChanged(provider: String?, extra: Int, bundle: Bundle?) {
            }
        }
        // 监听状态
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0F, locationListener as LocationListener)
        // With no last fix, zeros are reported but the listener stays registered, so later updates
        // still report real values.
        val location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: run {
            callback?.invoke(JsonObject().apply {
                addProperty("GPSStrength", 0)
                addProperty("longitude", 0)
                addProperty("latitude", 0)
            })
            return
        }
        reportLocation(location, callback)
    }

    override fun cancelSignalStrength() {
        // The listener is cleared after removal, so a second cancel does nothing.
        locationListener?.let {
            lm.removeUpdates(it)
            locationListener = null
        }
    }

    /**
     * gps定位结果回调
     * 根据location.getAccuracy()获取的测位精度（单位：米）划分信号强度：
     * 0~70    =》2
     * 70~200  =》1
     * 其他    =》0
     * @param location
     */
    fun reportLocation(location: Location, callback: ((JsonObject) -> Unit)?) {
        val dictionary = JsonObject()
        dictionary.addProperty("longitude", location.longitude)
        dictionary.addProperty("latitude", location.latitude)
        val accuracy = location.accuracy
        // The first branch wins at exactly 70, so 70 gives 2. For example, 150 gives 1, while 250
        // or any negative accuracy gives 0.
        if (0.0F <= accuracy && accuracy <= 70.0F) {
            dictionary.addProperty("GPSStrength", 2)
        } else if (70.0F <= accuracy && accuracy <= 200.0F) {
            dictionary.addProperty("GPSStrength", 1)
        } else {
            dictionary.addProperty("GPSStrength", 0)
        }
        callback?.invoke(dictionary)
    }

}
