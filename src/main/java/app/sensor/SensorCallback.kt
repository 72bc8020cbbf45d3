/*
 * Hook handed through SensorController.dispatch to its listener.
 */
package app.sensor

interface SensorCallback {
    fun onSensorEvent()
}
