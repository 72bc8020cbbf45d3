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
import l.e.a.c
import l.e.a.o.a
import l.e.a.o.n.p_2
import l.e.a.o.o.j
import l.e.a.s.g
import l.e.a.s.l.b

/**
 * Every request goes through the imported image library; a null context falls back to the target
 * view's own context.
 */
internal open class GlideImageLoader : ImageLoader {

    private var cleaner: TaskRunner? = null

    /**
     * Same as loadNamed with no transform.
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
        // A view target is used because the drawable is set as the background, not an ImageView
        // source.
        c.x(context ?: view.context).n(path).i(object : l.e.a.s.k.c<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, animation: b<in Drawable>?) {
                view.background = resource
            }

            override fun d(drawable: Drawable?) {
                // nothing to release for a background
            }

            // On failure the placeholder, if given, becomes the background; with a null
            // placeholder the old background stays.
            override fun onLoadFailed(drawable: Drawable?) {
                placeholder?.let { view.setBackgroundResource(it) }
            }
        })
    }

    override fun loadObject(context: Context?, imageView: ImageView, image: Any) {
        c.x(context ?: imageView.context).m(image).l(imageView)
    }

    override fun loadObjectSized(
        context: Context?,
        imageView: ImageView,
        `object`: Any?,
        placeholder: Int?,
        error: Int?
    ) {
        // Placeholder and error are applied only when non-null.
        val options = g().m()
            .also { placeholder?.let(it::f0) }
            .also { error?.let(it::p) }
        c.x(context ?: imageView.context).m(`object`).also { it.b(options) }.l(imageView)
    }

    override fun loadResource(
        context: Context?,
        imageView: ImageView,
        resId: Int,
        transform: String?,
        placeholder: Int?,
        error: Int?
    ) {
        val options = g()
            .also {
                // Only these four names pick a transform; null or any other string adds none.
                when (transform) {
                    "centerCrop" -> it.c()
                    "fitCenter" -> it.q()
                    "centerInside" -> it.e()
                    "circleCrop" -> it.g()
                }
            }
            .also { placeholder?.let(it::f0) }
            .also { error?.let(it::p) }
        c.x(context ?: imageView.context).l(resId).also { it.b(options) }.l(imageView)
    }

    override fun downloadBitmap(
        context: Context,
        imageUrl: String,
        simpleTargetListener: BitmapCallback
    ) {
        // Only the ready callback is overridden, so a failed download never reaches
        // simpleTargetListener.
        c.x(context).b().also { it.t(imageUrl) }.i(object : l.e.a.s.k.g<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: b<in Bitmap>?) {
                simpleTargetListener.onBitmapReady(resource)
            }
        })
    }

    override fun clearCache() {
        // The cache call always runs on the main thread: directly when already there, otherwise
        // posted, so this may return before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) c.d(AppContext.application).c()
        else Handler(Looper.getMainLooper()).post { c.d(AppContext.application).c() }
    }

    override fun resumeRequests(context: Context, view: View) {
        // context must be an Activity, or the cast throws ClassCastException; finishing or
        // destroyed activities are skipped.
        val activity = context as Activity
        if (!isActivityDestroyed(activity)) {
            c.w(activity).e(view)
        }
    }

    override fun loadPreview(context: Context?, imageView: ImageView, imageUrl: String) {
        c.x(context ?: imageView.context).n(imageUrl).l(imageView)
    }

    override fun pauseRequests() {
        // The runner is created once and reused; the result and any failure are dropped.
        if (cleaner == null) {
            cleaner = TaskRunner()
        }
        cleaner?.execute({ c.d(AppContext.application).b() }, object : Callback<Boolean> {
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
        val options = g().also { placeholder?.let(it::f0) }
        c.x(context ?: imageView.context)
            .n(imageUrl)
            .also { it.b(options) }
            .also {
                it.a(object : l.e.a.s.f<Drawable> {
                    override fun a(
                        e: p_2?,
                        model: Any?,
                        target: l.e.a.s.k.i<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Both return values come straight from the LoadStatus, so it decides how
                        // each outcome is treated.
                        return imageRequestListener.isFailed()
                    }

                    override fun b(
                        resource: Drawable?,
                        model: Any?,
                        target: l.e.a.s.k.i<Drawable>?,
                        dataSource: a?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return imageRequestListener.isReady()
                    }
                })
            }
            .l(imageView)
    }

    override fun loadLocal(activity: Activity, imageView: ImageView, resId: Int) {
        c.w(activity).l(resId).l(imageView)
    }

    override fun getCacheDirectory(): File? {
        return c.k(AppContext.application)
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
        // priority sets HIGH or NORMAL and also chooses which of the two request chains below
        // runs.
        val p = if (priority) l.e.a.g.HIGH else l.e.a.g.NORMAL
        val options = g()
            .g0(placeholder)
            .e0(width, height)
            .h0(p)
            .also {
                when (transform) {
                    "centerCrop" -> it.c()
                    "fitCenter" -> it.q()
                    "centerInside" -> it.e()
                    "circleCrop" -> it.g()
                }
            }
        if (!priority) {
            c.x(context ?: imageView.context).b().also { it.p(uri) }.also { it.b(options) }.l(imageView)
        } else {
            c.x(context ?: imageView.context).j(uri).also { it.b(options) }.l(imageView)
        }
    }

    override fun loadAvatar(context: Context?, imageView: ImageView, gifUrl: String) {
        c.x(context ?: imageView.context)
            .d()
            .also { it.t(gifUrl) }
            .l(imageView)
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
        val p = if (priority) l.e.a.g.HIGH else l.e.a.g.NORMAL
        val options = g.d()
            .g0(placeholder)
            .e0(width, height)
            .h0(p)
        // context must be non-null here; there is no fallback to the view's context, so null
        // throws.
        c.x(context!!)
            .b()
            .also { it.p(uri) }
            .also { it.b(options) }
            .l(imageView)
    }

    override fun loadNamed(
        context: Context?,
        imageView: ImageView,
        imageUrl: String,
        transform: String?,
        placeholder: Int?,
        error: Int?
    ) {
        val options = g()
            .also {
                when (transform) {
                    "centerCrop" -> it.c()
                    "fitCenter" -> it.q()
                    "centerInside" -> it.e()
                    "circleCrop" -> it.g()
                }
            }
            .also { placeholder?.let(it::f0) }
            .also { error?.let(it::p) }
        c.x(context ?: imageView.context).n(imageUrl).also { it.b(options) }.l(imageView)
    }

    override fun loadResId(context: Context?, imageView: ImageView, resId: Int) {
        c.x(context ?: imageView.context).l(resId).l(imageView)
    }

    override fun loadWithListener(
        context: Context?,
        imageView: ImageView,
        imageUrl: String,
        listener: LoadStatus?
    ) {
        // request headers carrying the auth token, if there is one
        val glideUrl = j.a().also {
            // The Authorization header is added only for a non-empty token; a null or empty token
            // sends the request without it.
            val token = RetrofitFactory.getAuthorization()
            if (!TextUtils.isEmpty(token)) {
                it.b("Authorization", token)
            }
        }.c()
        // With a listener its results are wired into the request; without one the same
        // header-carrying model loads plainly.
        listener?.let { requestListener ->
            c.x(context ?: imageView.context)
                .m(l.e.a.o.o.g(imageUrl, glideUrl))
                .also { request ->
                    request.a(object : l.e.a.s.f<Drawable> {
                        override fun a(
                            e: p_2?,
                            model: Any?,
                            target: l.e.a.s.k.i<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return requestListener.isFailed()
                        }

                        override fun b(
                            resource: Drawable?,
                            model: Any?,
                            target: l.e.a.s.k.i<Drawable>?,
                            dataSource: a?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return requestListener.isReady()
                        }
                    })
                }
                .l(imageView)
        } ?: c.x(context ?: imageView.context)
            .m(l.e.a.o.o.g(imageUrl, glideUrl))
            .l(imageView)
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
        val options = g()
            .m()
            .n()
            .e0(width, height)
            .f0(placeholder)
            .p(error)
        c.x(context ?: imageView.context)
            .also { it.q(options) }
            .j(uri)
            .also { it.y(0.1f) }
            .l(imageView)
    }

    /**
     * Open so subclasses can change the check; true as soon as finishing starts, not only after
     * destruction.
     */
    open fun isActivityDestroyed(mActivity: Activity): Boolean {
        return mActivity.isFinishing || mActivity.isDestroyed
    }
}
