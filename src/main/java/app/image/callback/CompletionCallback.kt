/*
 * Declares start and success notifications, with no failure callback.
 */
package app.image.callback

interface CompletionCallback {
    fun onStart()
    fun onSuccess()
}
