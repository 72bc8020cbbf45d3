/*
 * Filters accelerometer events into shake notifications for the callback given to setCallback.
 * With no callback set, events are still filtered and the interval still advances, but nobody is
 * told.
 */
package app.sensor

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import kotlin.math.abs

/**
 * 加速度传感器监听：任一轴加速度超过阈值（摇一摇）时通知回调，两次通知至少间隔 1 秒
 */
class SensorListener : SensorEventListener {
    private var callback: SensorCallback? = null
    private var lastTime = 0L

    fun setCallback(callback: SensorCallback?) {
        this.callback = callback
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor?.type != Sensor.TYPE_ACCELEROMETER) return
        val now = System.currentTimeMillis()
        if (now - lastTime < INTERVAL_MS) return
        // Looks at up to the first three values. For example, (2, 25, 9) fires because 25 > 19,
        // and a second shake 600 ms later is dropped.
        if (event.values.take(3).any { abs(it) > THRESHOLD }) {
            // lastTime moves only when a shake fires, so readings below the threshold do not
            // restart the wait.
            lastTime = now
            callback?.onSensorEvent()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val THRESHOLD = 19f
        private const val INTERVAL_MS = 1000L
    }
}
