/*
 * Puts Glide behind ImageEngineDelegator. Two methods return a Bitmap or Drawable by waiting on a
 * Glide request, and the others load a path, URI, bitmap or other model into an ImageView. A
 * missing context or view makes the display calls do nothing, while loadImage reports it to its
 * listener instead. Only displayUri uses errorHolder and params, through buildResizeOptions.
 */
package app.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import app.delegate.ImageEngineDelegator

/**
 * 图片加载
 */
class ImageLoader : ImageEngineDelegator {
    override fun loadBitmap(context: Context, path: String?): Bitmap {
        // submit().get() blocks the calling thread until the image is decoded, and a failed load
        // surfaces as an exception thrown from get().
        return Glide.with(context).asBitmap().load(path).submit().get()
    }

    override fun loadImage(
        context: Context?,
        model: Any?,
        view: ImageView?,
        errorHolder: Drawable?,
        params: JsonObject?,
        listener: RequestListener<Drawable>
    ) {
        // If any argument is missing, the listener receives a failure with a null model and target
        // instead of the call being silently ignored.
        if (context != null && view != null && model != null) {
            val builder = Glide.with(context).load(model)
            builder.listener(listener)
            builder.into(view)
        } else {
            listener.onLoadFailed(GlideException("缺少指定参数"), null, null, false)
        }
    }

    override fun displayImage(
        context: Context?,
        path: String?,
        view: ImageView?,
        errorHolder: Drawable?,
        params: JsonObject?
    ) {
        if (context != null && view != null) {
            Glide.with(context).load(path).into(view)
        }
    }

    override fun loadDrawable(context: Context, path: String?): Drawable {
        return Glide.with(context).load(path).submit().get()
    }

    override fun displayUri(
        context: Context?,
        uri: Uri?,
        view: ImageView?,
        errorHolder: Drawable?,
        params: JsonObject?
    ) {
        if (context != null && view != null) {
            val options = buildResizeOptions(errorHolder, params)
            val ctx = Glide.with(context).load(uri).apply(options)
            ctx.into(view)
        }
    }

    override fun displayBitmap(
        context: Context?,
        bitmap: Bitmap?,
        view: ImageView?,
        errorHolder: Drawable?,
        params: JsonObject?
    ) {
        if (context != null && view != null) {
            Glide.with(context).load(bitmap).into(view)
        }
    }

    //设置统一的resize的宽高
    fun buildResizeOptions(errorDrawable: Drawable?, params: JsonObject?): RequestOptions {
        val resize = params?.get("resize")?.asInt
        val resizeX = params?.get("resizeX")?.asInt
        val resizeY = params?.get("resizeY")?.asInt
        // Each side uses its own resizeX or resizeY first, then the shared resize, then -1; for
        // example, resize 200 with resizeX 100 gives override(100, 200).
        return RequestOptions.centerInsideTransform()
            .placeholder(errorDrawable)
            .override(resizeX ?: resize ?: -1, resizeY ?: resize ?: -1)
    }
}
