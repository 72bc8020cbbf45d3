package app.common

import app.image.ImageLoader

/**
 * The app's image loader, as the framework's delegate service provides it.
 */
object ImageLoaderProvider {
    @JvmStatic
    fun getImageLoader(): ImageLoader = ServiceLocator.delegateService
}
