/*
 * Gives ImageCallback implementations a no-op onStart.
 */
package app.image.callback

abstract class BaseImageCallback : ImageCallback {
    override fun onStart() {
    }
}
