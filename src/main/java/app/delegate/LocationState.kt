/*
 * Starting and stopping states emitted through LocationDelegator.stateLiveData.
 */
package app.delegate

enum class LocationState {
    STARTING, STOPPING
}
