/*
 * Callback interface receiving one message string through onMessage.
 */
package app.ui.callback

interface MessageListener {

    fun onMessage(message: String)
}
