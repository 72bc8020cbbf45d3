/*
 * Calls a listener's reload() whenever the shared WebSocket delegator in DelegatorHub receives the
 * exact text "refresh". The constructor runs connect at once, which checks its arguments,
 * registers an event listener on that delegator and then opens url. destroy tears down the same
 * shared delegator.
 */
package app.hotreload

import timber.log.Timber
import app.delegate.DelegatorHub
import app.delegate.WebSocketListener
import log.core.LogConstants
import log.core.LogFormatter

/**
 * Hot Reload Manager
 */
class HotReloadManager(private val url: String?, private val initialCallback: ReloadListener?) {

    /**
     * Reload event listener
     */
    interface ReloadListener {
        fun reload()
    }

    /**
     * Copied from initialCallback only after the argument check passes, so it stays null when
     * connect returns early and no reload can fire.
     */
    private var callback: ReloadListener? = null

    init {
        connect()
    }

    fun destroy() {
        try {
            // Any exception from the delegator is swallowed, so destroy never throws.
            DelegatorHub.webSocketDelegator?.destroy()
        } catch (e: Throwable) {
            // No implementation
        }
    }

    /**
     * Connects to [url] through the WebSocket delegator and reloads the page on a "refresh" message.
     */
    fun connect() {
        if (url.isNullOrEmpty() || initialCallback == null) {
            Timber.tag("EC_Weex").v(LogFormatter.format("HotReloadManager >> Illegal arguments"))
            return
        }

        callback = initialCallback

        if (DelegatorHub.webSocketDelegator == null) {
            Timber.tag(LogConstants.defaultTag).i(LogFormatter.format("invalid websocket delegator"))
            return
        }

        DelegatorHub.webSocketDelegator?.addListener(object: WebSocketListener {
            override fun onClose(code: Int, reason: String?) {
                Timber.tag("EC_Weex").v(LogFormatter.format("HotReloadManager >> Closed:$code, $reason"))
            }

            override fun onFailure(e: Throwable?) {
                e?.printStackTrace()
            }

            override fun onMessage(s: String?) {
                Timber.tag("EC_WeexSocket").i(LogFormatter.format("on message: $s"))
                // Only an exact match triggers a reload; a null message or any other text is just
                // logged.
                if ("refresh" == s) {
                    callback?.reload()
                }
            }

            override fun onOpen() {
                Timber.tag("EC_Weex").v(LogFormatter.format("ws session open"))
            }

        })
        DelegatorHub.webSocketDelegator?.connect(url)
    }
}
