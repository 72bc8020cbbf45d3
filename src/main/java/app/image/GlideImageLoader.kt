/*
 * Loads images into Android views through Glide. Most methods build one request: a RequestManager
 * from the given context or, if that is null, from the target view's context; a model such as a
 * URL, resource id, Uri or object; and a RequestOptions built from placeholder, error, size,
 * priority and a transform name. into() then binds the request to a view or custom target. Methods
 * taking a LoadStatus pass Glide's success and failure callbacks to it, and its boolean answer
 * decides whether Glide still shows the result. Caches are cleared through the Glide singleton of
 * AppContext.application, the disk cache on a lazily created TaskRunner.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.common.AppContext
import app.common.task.TaskRunner.Callback
import app.common.task.TaskRunner
import app.core.net.RetrofitFactory
import java.io.File
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

internal open class GlideImageLoader : ImageLoader {

    /**
     * Created on the first pauseRequests call and reused by later calls, so disk clearing always
     * goes through one TaskRunner.
     */
    private var cleaner: TaskRunner? = null

    /**
     * Same as loadNamed with no transform name, so any transformation comes from Glide's default
     * for the ImageView's scale type.
     */
    override fun loadUrl(
        context: Context?,
        imageView: ImageView,
        imageUrl: String,
        placeholder: Int?,
        error: Int?
    ) = loadNamed(context, imageView, imageUrl, null, placeholder, error)

    override fun loadBackground(
        context: Context?,
        view: View,
        path: String,
        placeholder: Int?
    ) {
        // A CustomViewTarget is used because the drawable goes into the view's background, not an
        // ImageView's content. The placeholder is not shown while loading; it is only applied
        // after a failure.
        Glide.with(context ?: view.context).load(path).into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, animation: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onResourceCleared(drawable: Drawable?) {
                // nothing to release for a background
            }

            // With a null placeholder, a failed load leaves the existing background unchanged.
            override fun onLoadFailed(drawable: Drawable?) {
                placeholder?.let { view.setBackgroundResource(it) }
            }
        })
    }

    /**
     * Loads any model Glide accepts, such as a URL string, Uri, File or resource id, with default
     * options.
     */
    override fun loadObject(context: Context?, imageView: ImageView, image: Any) {
        Glide.with(context ?: imageView.context).load(image).into(imageView)
    }

    override fun loadObjectSized(
        context: Context?,
        imageView: ImageView,
        `object`: Any?,
        placeholder: Int?,
        error: Int?
    ) {
        // dontAnimate makes Glide decode animated images such as GIFs as static ones. Placeholder
        // and error are set only when given.
        val options = RequestOptions().dontAnimate()
            .also { placeholder?.let(it::placeholder) }
            .also { error?.let(it::error) }
        Glide.with(context ?: imageView.context).load(`object`).also { it.apply(options) }.into(imageView)
    }

    override fun loadResource(
        context: Context?,
        imageView: ImageView,
        resId: Int,
        transform: String?,
        placeholder: Int?,
        error: Int?
    ) {
        val options = RequestOptions()
            .also {
                // Only these four names select a transformation. Null or any other string,
                // including another case such as "CenterCrop", adds none, and Glide then derives
                // one from the ImageView's scale type.
                when (transform) {
                    "centerCrop" -> it.centerCrop()
                    "fitCenter" -> it.fitCenter()
                    "centerInside" -> it.centerInside()
                    "circleCrop" -> it.circleCrop()
                }
            }
            .also { placeholder?.let(it::placeholder) }
            .also { error?.let(it::error) }
        Glide.with(context ?: imageView.context).load(resId).also { it.apply(options) }.into(imageView)
    }

    override fun downloadBitmap(
        context: Context,
        imageUrl: String,
        callback: BitmapCallback
    ) {
        // Only the ready callback is overridden, so a failed download never reaches
        // callback.
        Glide.with(context).asBitmap().also { it.load(imageUrl) }.into(object : SimpleTarget<Bitmap>() {

            // Glide delivers the Bitmap on the main thread at the image's original size, because
            // the no-argument SimpleTarget requests SIZE_ORIGINAL.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.onBitmapReady(resource)
            }
        })
    }

    override fun clearCache() {
        // Glide's clearMemory must run on the main thread. From any other thread the call is
        // posted to the main Looper and returns before memory is cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) Glide.get(AppContext.application).clearMemory()
        else Handler(Looper.getMainLooper()).post { Glide.get(AppContext.application).clearMemory() }
    }

    override fun cancelRequest(context: Context, view: View) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        val activity = context as Activity
        // Glide.with throws for a destroyed Activity, so clearing is skipped once the activity is
        // finishing or destroyed; Glide ends that activity's requests with its lifecycle.
        if (!isActivityDestroyed(activity)) {
            Glide.with(activity).clear(view)
        }
    }

    override fun loadPreview(context: Context?, imageView: ImageView, imageUrl: String) {
        Glide.with(context ?: imageView.context).load(imageUrl).into(imageView)
    }

    override fun pauseRequests() {
        if (cleaner == null) {
            cleaner = TaskRunner()
        }
        // Glide requires clearDiskCache to run off the main thread, so it runs on the TaskRunner.
        // The lambda returns true only to fit the Boolean callback type.
        cleaner?.execute({ Glide.get(AppContext.application).clearDiskCache(); true }, object : Callback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                // the result is not needed
            }

            override fun onFailed(e: Throwable?) {
                // failures are ignored
            }
        })
    }

    override fun loadWithStatus(
        context: Context?,
        imageView: ImageView,
        imageUrl: String,
        placeholder: Int?,
        imageRequestListener: LoadStatus
    ) {
        val options = RequestOptions().also { placeholder?.let(it::placeholder) }
        Glide.with(context ?: imageView.context)
            .load(imageUrl)
            .also { it.apply(options) }
            .also {
                // Returning true from either callback tells Glide the event was handled, so Glide
                // does not set the drawable or error on the ImageView. Returning false lets Glide
                // display it as usual.
                it.addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return imageRequestListener.isFailed()
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return imageRequestListener.isReady()
                    }
                })
            }
            .into(imageView)
    }

    override fun loadLocal(activity: Activity, imageView: ImageView, resId: Int) {
        Glide.with(activity).load(resId).into(imageView)
    }

    override fun getCacheDirectory(): File? {
        return Glide.getPhotoCacheDir(AppContext.application)
    }

    override fun loadUri(
        context: Context?,
        imageView: ImageView,
        uri: Uri,
        transform: String?,
        width: Int,
        height: Int,
        placeholder: Drawable?,
        priority: Boolean
    ) {
        val p = if (priority) Priority.HIGH else Priority.NORMAL
        // override fixes the decode bounds in pixels. For example, 200 by 100 decodes to fit those
        // bounds rather than the ImageView's measured size.
        val options = RequestOptions()
            .placeholder(placeholder)
            .override(width, height)
            .priority(p)
            .also {
                // Uses the same four transform names as loadResource; other values add none.
                when (transform) {
                    "centerCrop" -> it.centerCrop()
                    "fitCenter" -> it.fitCenter()
                    "centerInside" -> it.centerInside()
                    "circleCrop" -> it.circleCrop()
                }
            }
        // Non-priority loads decode to a Bitmap, so an animated image shows only its first frame.
        // Priority loads keep the Drawable path and can animate.
        if (!priority) {
            Glide.with(context ?: imageView.context).asBitmap().also { it.load(uri) }.also { it.apply(options) }.into(imageView)
        } else {
            Glide.with(context ?: imageView.context).load(uri).also { it.apply(options) }.into(imageView)
        }
    }

    override fun loadAvatar(context: Context?, imageView: ImageView, gifUrl: String) {
        // asGif makes the request fail when the data at the URL is not a GIF; no placeholder or
        // error drawable is set.
        Glide.with(context ?: imageView.context)
            .asGif()
            .also { it.load(gifUrl) }
            .into(imageView)
    }

    override fun loadUriAsync(
        context: Context?,
        imageView: ImageView,
        uri: Uri,
        transform: String?,
        width: Int,
        height: Int,
        placeholder: Drawable?,
        priority: Boolean
    ) {
        val p = if (priority) Priority.HIGH else Priority.NORMAL
        // noTransformation starts from options that disable every transformation, including the
        // one Glide would otherwise derive from the ImageView's scale type.
        val options = RequestOptions.noTransformation()
            .placeholder(placeholder)
            .override(width, height)
            .priority(p)
        // The context must be non-null: !! throws NullPointerException, and there is no fallback
        // to the ImageView's context as in the other loaders.
        Glide.with(context!!)
            .asBitmap()
            .also { it.load(uri) }
            .also { it.apply(options) }
            .into(imageView)
    }

    override fun loadNamed(
        context: Context?,
        imageView: ImageView,
        imageUrl: String,
        transform: String?,
        placeholder: Int?,
        error: Int?
    ) {
        val options = RequestOptions()
            .also {
                when (transform) {
                    "centerCrop" -> it.centerCrop()
                    "fitCenter" -> it.fitCenter()
                    "centerInside" -> it.centerInside()
                    "circleCrop" -> it.circleCrop()
                }
            }
            .also { placeholder?.let(it::placeholder) }
            .also { error?.let(it::error) }
        Glide.with(context ?: imageView.context).load(imageUrl).also { it.apply(options) }.into(imageView)
    }

    override fun loadResId(context: Context?, imageView: ImageView, resId: Int) {
        Glide.with(context ?: imageView.context).load(resId).into(imageView)
    }

    override fun loadWithListener(
        context: Context?,
        imageView: ImageView,
        imageUrl: String,
        listener: LoadStatus?
    ) {
        // request headers carrying the auth token, if there is one
        val headers = LazyHeaders.Builder().also {
            // A null or empty token adds no header, so the request goes out without Authorization.
            val token = RetrofitFactory.getAuthorization()
            if (!TextUtils.isEmpty(token)) {
                it.addHeader("Authorization", token)
            }
        }.build()
        // With a LoadStatus, its callbacks decide whether Glide displays the result, as in
        // loadWithStatus. With null, the elvis branch makes the same request with headers and no
        // listener.
        listener?.let { requestListener ->
            Glide.with(context ?: imageView.context)
                .load(GlideUrl(imageUrl, headers))
                .also { request ->
                    request.addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return requestListener.isFailed()
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return requestListener.isReady()
                        }
                    })
                }
                .into(imageView)
        } ?: Glide.with(context ?: imageView.context)
            .load(GlideUrl(imageUrl, headers))
            .into(imageView)
    }

    override fun loadRounded(
        context: Context?,
        imageView: ImageView,
        uri: Uri,
        radius: Float,
        width: Int,
        height: Int,
        placeholder: Int,
        error: Int
    ) {
        val options = RequestOptions()
            .dontAnimate()
            .also { if (radius.toInt() > 0) it.transform(RoundedCorners(radius.toInt())) else it.dontTransform() }
            .override(width, height)
            .placeholder(placeholder)
            .error(error)
        Glide.with(context ?: imageView.context)
            .load(uri)
            .also { it.apply(options) }
            .also { it.thumbnail(0.1f) }
            .into(imageView)
    }

    /**
     * Being open, this check used by cancelRequest can be replaced in a subclass. An activity that
     * is only finishing counts as destroyed here.
     */
    open fun isActivityDestroyed(activity: Activity): Boolean {
        return activity.isFinishing || activity.isDestroyed
    }
}
