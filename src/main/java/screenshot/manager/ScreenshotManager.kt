/*
 * Process-wide entry point for screenshot detection. start builds two ScreenshotObserver
 * instances, one for the internal and one for the external image collection of MediaStore, and
 * registers them with the application's ContentResolver. Their change callbacks run on the main
 * thread through the shared handler. The listener is handed to the observers only inside start, so
 * setListener has to be called first; a listener set after start does not reach the observers that
 * already exist.
 */
package screenshot.manager

import android.os.Handler
import android.os.Looper
import android.provider.MediaStore.Images.Media
import app.common.AppContext
import screenshot.listener.ScreenshotListener
import screenshot.observer.MediaObserver
import screenshot.observer.ScreenshotObserver

open class ScreenshotManager private constructor()
{
    private val application by lazy {
        AppContext.application
    }

    companion object {
        /**
         * Created lazily under a lock, so concurrent first calls still produce a single manager.
         */
        val instance: ScreenshotManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ScreenshotManager() }
    }

    private var listener:ScreenshotListener? = null
    private var mediaObserverInternal:MediaObserver? = null
    private var mediaObserverExternal:MediaObserver? = null
    /**
     * Main-looper handler given to both observers, so their onChange callbacks and all later
     * detection work run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var started = false

    open fun setListener(listener: ScreenshotListener)
    {
        this.listener = listener
    }

    open fun start()
    {
        // Guard so that repeated start calls do not register a second pair of observers for the
        // same URIs.
        if (started) {
            return
        }
        started = true
        val projection: Array<String> = ScreenshotObserver.projection
        mediaObserverInternal = ScreenshotObserver(application, Media.INTERNAL_CONTENT_URI, handler, listener)
        mediaObserverExternal = ScreenshotObserver(application, Media.EXTERNAL_CONTENT_URI, handler, listener)
        // notifyForDescendants is true, so changes to individual image rows beneath the collection
        // URI also trigger the observer.
        application.contentResolver.registerContentObserver(
            Media.INTERNAL_CONTENT_URI,
            true,
            mediaObserverInternal as ScreenshotObserver
        )
        application.contentResolver.registerContentObserver(
            Media.EXTERNAL_CONTENT_URI,
            true,
            mediaObserverExternal as ScreenshotObserver
        )
    }
}
