/*
 * Receives a WebSocket connection's open, message, close and failure events.
 */
package app.delegate

interface WebSocketListener {
    fun onOpen()
    fun onMessage(message: String?)
    fun onClose(code: Int, reason: String?)
    fun onFailure(t: Throwable?)
}
