/*
 * Holds the shared Socket.IO client that SocketManager creates, uses and disconnects.
 */
package app.ide

import io.socket.client.Socket

object SocketClientHolder {
    var client: Socket? = null
}
