/*
 * Adapts Weex's IWebSocketAdapter onto a WebSocket delegator fetched through ServiceLocator on
 * each connect. connect stores the event listener, opens the socket with or without a subprotocol,
 * and forwards delegator events to that listener. close, send and destroy pass through to the
 * delegator and report any exception as onError on the stored listener. Until connect runs, the
 * delegator is null and those calls do nothing.
 */
package app.hotreload.socket

import app.delegate.WebSocketDelegator
import app.delegate.WebSocketListener
import app.service.ServiceLocator
import com.quaralia.ec.delegators.IECThirdLibDelegatorServiceProvider
import com.taobao.weex.appfram.websocket.IWebSocketAdapter

/**
 * Default Weex WebSocketAdapter, backed by the WebSocket delegator of [IECThirdLibDelegatorServiceProvider].
 */
class EcWebSocketAdapter : IWebSocketAdapter {

    private var delegator: WebSocketDelegator? = null
    private var listener: IWebSocketAdapter.EventListener? = null

    override fun close(code: Int, reason: String?) {
        try {
            delegator?.close(code, reason)
        } catch (e: Exception) {
            listener?.onError(e.message)
        }

    }

    override fun connect(url: String?,
                         protocol: String?,
                         eventListener: IWebSocketAdapter.EventListener?) {

        listener = eventListener

        // Each connect replaces the previous delegator; if no provider is found it becomes null,
        // and the calls below are skipped without any error being reported.
        delegator = ServiceLocator.loadService(IECThirdLibDelegatorServiceProvider::class.java)?.provideWebSocketDelegator()
        if (url != null) {
            try {
                if (protocol == null || protocol.isEmpty()) {
                    delegator?.connect(url)
                } else {
                    delegator?.connectWithProtocols(url, arrayOf(protocol))
                }

                delegator?.addListener(object : WebSocketListener {
                    // Every close is forwarded with the third argument fixed to true, whatever the
                    // close code.
                    override fun onClose(close: Int, reason: String?) {
                        eventListener?.onClose(close, reason, true)
                    }

                    override fun onFailure(t: Throwable?) {
                        eventListener?.onError(t?.message)
                    }

                    override fun onMessage(text: String?) {
                        eventListener?.onMessage(text)
                    }

                    override fun onOpen() {
                        eventListener?.onOpen()
                    }
                })
            } catch (e: Exception) {
                eventListener?.onError("Socket URL 地址未提供或提供不正确")
            }
        } else {
            eventListener?.onError("Socket URL 地址未提供或提供不正确")
        }

    }

    override fun destroy() {
        try {
            delegator?.destroy()
            delegator = null
        } catch (e: Exception) {
            listener?.onError(e.message)
        }

    }

    override fun send(data: String?) {
        try {
            delegator?.send(data)
        } catch (e: Exception) {
            listener?.onError(e.message)
        }

    }
}
