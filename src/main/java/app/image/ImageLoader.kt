/*
 * Declares image loading into an ImageView or a View background from URLs, URIs, resource ids or
 * arbitrary objects. Calls take optional placeholder and error resource ids, a transform name, and
 * status listeners. It also declares cache, pause and cancel controls, and results not bound to a
 * view go through BitmapCallback.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import java.io.File

/**
 * 图片加载与缓存接口。
 */
interface ImageLoader {
    fun loadUrl(context: Context?, target: ImageView, url: String, placeholderResId: Int?, errorResId: Int?)

    /**
     * Sizes here are required pixel values.
     */
    fun loadUri(context: Context?, target: ImageView, uri: Uri, transform: String?, width: Int, height: Int, placeholder: Drawable?, priority: Boolean)

    /**
     * Takes exactly the same parameters as loadUri.
     */
    fun loadUriAsync(context: Context?, target: ImageView, uri: Uri, transform: String?, width: Int, height: Int, placeholder: Drawable?, priority: Boolean)

    fun loadNamed(context: Context?, target: ImageView, uri: String, transform: String?, placeholder: Int?, error: Int?)

    fun loadResource(context: Context?, target: ImageView, resourceId: Int, transform: String?, placeholder: Int?, error: Int?)

    /**
     * Unlike most loaders here, the placeholder and error ids are required non-null ints.
     */
    fun loadRounded(context: Context?, target: ImageView, uri: Uri, radius: Float, width: Int, height: Int, placeholder: Int, error: Int)

    fun loadAvatar(context: Context?, target: ImageView, uri: String)

    fun loadPreview(context: Context?, target: ImageView, uri: String)

    /**
     * Needs a non-null Context, unlike the load methods.
     */
    fun cancelRequest(context: Context, target: View)

    fun loadBackground(context: Context?, target: View, uri: String, backgroundResId: Int?)

    fun pauseRequests()

    fun clearCache()

    /**
     * Accepts a null source, whereas loadObject requires one.
     */
    fun loadObjectSized(context: Context?, target: ImageView, uri: Any?, placeholder: Int?, error: Int?)

    fun loadObject(context: Context?, target: ImageView, uri: Any)

    fun loadResId(context: Context?, target: ImageView, drawable: Int)

    /**
     * The listener is required here but optional in loadWithListener.
     */
    fun loadWithStatus(context: Context?, target: ImageView, url: String, placeholderResId: Int?, listener: LoadStatus)

    fun loadWithListener(context: Context?, target: ImageView, uri: String, listener: LoadStatus?)

    fun getCacheDirectory(): File?

    fun downloadBitmap(context: Context, uri: String, callback: BitmapCallback)

    fun loadLocal(activity: Activity, target: ImageView, resId: Int)
}
