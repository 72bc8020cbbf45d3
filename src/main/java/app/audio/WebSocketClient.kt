/*
 * Connects an OkHttp web socket for the WebSocketDelegator interface and forwards its callbacks to
 * the one listener set through addListener. connectWithProtocols builds the handshake request and
 * a RealWebSocket, and send, close and destroy act on the socket from the latest connect call. The
 * callbacks read the listener field when they fire, so a listener added after connect still gets
 * later events.
 */
package app.audio

import android.net.Uri
import app.delegate.WebSocketDelegator
import app.delegate.WebSocketListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.internal.ws.RealWebSocket
import java.util.Random

class WebSocketClient : WebSocketDelegator {
    var listener: WebSocketListener? = null
        private set

    private var webSocket: RealWebSocket? = null

    override fun addListener(socketActionListener: WebSocketListener) {
        this.listener = socketActionListener
    }

    override fun connect(wsUrl: String) {
        connectWithProtocols(wsUrl, null)
    }

    override fun connectWithProtocols(wsUrl: String, protocols: Array<String>?) {
        val client = OkHttpClient()
        val builder = Request.Builder()
        val parsed = Uri.parse(wsUrl)
        val host = if (parsed.port == -1) "${parsed.host}" else "${parsed.host}:${parsed.port}"
        val scheme = if (parsed.scheme.equals("wss", ignoreCase = true)) "https" else "http"
        val origin = "$scheme://$host"
        builder.addHeader("Origin", origin)
        builder.addHeader("Host", host)
        if (protocols != null) {
            // Several protocols are sent as one comma-joined header value.
            builder.addHeader("Sec-WebSocket-Protocol", protocols.joinToString(","))
        }
        builder.url(wsUrl)
        val request = builder.build()
        val okListener = object : okhttp3.WebSocketListener() {
            // Answers the peer's close with normal closure code 1000, so onClosed follows and
            // reaches the listener.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                listener?.onClose(code, reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener?.onFailure(t)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener?.onMessage(text)
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                listener?.onOpen()
            }
        }
        // Built directly rather than through OkHttpClient.newWebSocket; connect(client) then
        // starts the handshake with that client.
        webSocket = RealWebSocket(request, okListener, Random(), 100000)
        webSocket?.connect(client)
    }


    override fun send(content: String?) {
        webSocket?.send(content)
    }

    override fun close(code: Int, reason: String?) {
        webSocket?.close(code, reason)
    }

    override fun destroy() {
        // 1001 is the standard going-away close code; clearing the field makes later send and
        // close calls do nothing.
        webSocket?.close(1001, "GOING_AWAY")
        webSocket = null
    }
}
