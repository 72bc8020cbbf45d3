/*
 * Holds one instance of each third-party delegator (scan, image, audio, location, WebSocket,
 * speech), taken from the IECThirdLibDelegatorServiceProvider found through ServiceLocator.
 * bindDelegators must run before the getters are used. Until then, or when no provider exists,
 * each getter logs an error and returns null.
 */
package app.delegate

import timber.log.Timber
import app.common.AppContext
import app.service.ServiceLocator
import com.quaralia.ec.R
import com.quaralia.ec.delegators.IECThirdLibDelegatorServiceProvider
import log.core.LogFormatter

@Suppress("unused")
object DelegatorHub {
    private var _scanDelegator: ScanDelegator? = null
    private var _imageEngineDelegator: ImageEngineDelegator? = null
    private var _audioDelegator: AudioDelegator? = null
    private var _locationDelegator: LocationDelegator? = null
    private var _webSocketDelegator: WebSocketDelegator? = null
    private var _speechDelegator: SpeechDelegator? = null

    val scanDelegator get() = _scanDelegator.require()
    val imageEngineDelegator get() = _imageEngineDelegator.require()
    val audioDelegator get() = _audioDelegator.require()
    val locationDelegator get() = _locationDelegator.require()
    val webSocketDelegator get() = _webSocketDelegator.require()
    val speechDelegator get() = _speechDelegator.require()

    /**
     * Never throws. A null receiver only logs the bind-error string under the EC_ThirdLibDelegator
     * tag, and the value is returned unchanged, so callers still get a nullable result.
     */
    fun <T> T?.require(): T? {
        if (this == null) {
            val message = AppContext.application.getString(R.string.ec_error_bind_delegator)
            Timber.tag("EC_ThirdLibDelegator").e(LogFormatter.format(message))
        }
        return this
    }

    /**
     * Calling again replaces all six fields, and when no provider is found all of them become
     * null.
     */
    fun bindDelegators() {
        val provider = ServiceLocator.loadService(IECThirdLibDelegatorServiceProvider::class.java)
        _scanDelegator = provider?.provideScanDelegator()
        _imageEngineDelegator = provider?.provideImageEngineDelegator()
        _audioDelegator = provider?.provideAudioDelegator()
        _locationDelegator = provider?.provideLocationDelegator()
        _webSocketDelegator = provider?.provideWebSocketDelegator()
        _speechDelegator = provider?.provideSpeechDelegator()
    }
}
