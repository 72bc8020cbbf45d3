/*
 * Registers one shared SensorListener for the default accelerometer at UI delay and routes a
 * SensorCallback to it. init must run first: it fetches the SensorManager and creates the listener
 * once. Before init, startListening and stopListening return early. isRegistered blocks repeated
 * registration.
 */
package app.sensor

import android.content.Context.SENSOR_SERVICE
import android.hardware.Sensor
import android.hardware.SensorManager
import app.common.AppContext
import java.lang.ref.WeakReference

object SensorController {
    private var isRegistered = false
    private var sensorManager: WeakReference<SensorManager>? = null
    private var listener: WeakReference<SensorListener>? = null
    /**
     * Strong reference that keeps the listener alive, since listener holds it only weakly.
     */
    private var listenerRef: SensorListener? = null

    fun dispatch(callback: SensorCallback?) {
        // Before init, listener is null and the callback is dropped.
        if (listener != null) {
            val sensorListener = listener!!.get()
            sensorListener?.setCallback(callback)
        }
    }

    fun init() {
        if (sensorManager == null) {
            sensorManager =
                WeakReference(AppContext.application.getSystemService(SENSOR_SERVICE) as SensorManager?)
        }
        if (listener == null) {
            val created = SensorListener()
            listenerRef = created
            listener = WeakReference(created)
        }
    }

    fun startListening() {
        if (sensorManager == null || sensorManager!!.get() == null) {
            return
        }
        if (isRegistered) {
            return
        }
        // Set before the accelerometer check, so on a device without one, later starts still
        // return early until stopListening.
        isRegistered = true
        val accelerometer = sensorManager?.get()
            ?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer != null) {
            sensorManager?.get()?.registerListener(
                listener?.get(), accelerometer,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    fun stopListening() {
        if (sensorManager == null || sensorManager!!.get() == null) {
            return
        }
        // Cleared without checking isRegistered, so a second stop just repeats the unregister.
        isRegistered = false
        val accelerometer = sensorManager?.get()
            ?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer != null) {
            sensorManager?.get()?.unregisterListener(listener?.get(), accelerometer)
        }
    }
}
