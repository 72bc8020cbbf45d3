/*
 * Hands Weex a new EcWebSocketAdapter on every call, so no adapter state is shared between
 * sockets.
 */
package app.hotreload.socket

import com.taobao.weex.appfram.websocket.IWebSocketAdapter
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory

/**
 * *Default WebSocketAdapter* Supplier
 */
class EcWebSocketAdapterFactory : IWebSocketAdapterFactory {
    override fun createWebSocketAdapter(): IWebSocketAdapter {
        return EcWebSocketAdapter()
    }
}
