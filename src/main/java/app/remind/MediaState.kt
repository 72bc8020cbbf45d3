/*
 * Enumerates three media states, one marking recording playback in progress.
 */
package app.remind

enum class MediaState {
    STATE_LOCATION,

    /**
     * 播放录音中
     */
    STATE_PLAY,

    STATE_RECORD
}
