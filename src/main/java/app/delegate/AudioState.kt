/*
 * Start and stop states for recording and playback, emitted through AudioDelegator.stateLiveData.
 */
package app.delegate

enum class AudioState {
    RECORDING_START, RECORDING_STOP,
    PLAYING_START, PLAYING_STOP
}
