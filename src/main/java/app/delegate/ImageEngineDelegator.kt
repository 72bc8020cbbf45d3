package app.delegate

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.google.gson.JsonObject

/**
 * 第三方库代理者
 */
interface ImageEngineDelegator {

    /**
     * Backup for the case when need synchron request for image, etc.
     * 图片路径，使用外部库同步加载本地图片
     * 注意：此方法会阻塞应用，请在子线程中调用
     *
     * @param context  context
     * @param url      images path
     * @return         bitmap
     */
    fun loadBitmap(context: Context, url: String?): Bitmap

    /**
     * Backup for the case when need synchron request for image, etc.
     * 图片路径，使用外部库同步加载本地图片
     * 注意：此方法会阻塞应用，请在子线程中调用
     *
     * @param context  context
     * @param url      images path
     * @return         drawable
     */
    fun loadDrawable(context: Context, url: String?): Drawable

    /**
     * 使用外部库加载图片
     *
     * @param context           context
     * @param model             images model(String、File、Bitmap或原始字节)
     * @param target            target
     * @param errorImage        error image
     * @param options           options
     * @param requestListener   requestListener
     */
    fun loadImage(
        context: Context?,
        model: Any?,
        target: ImageView?,
        errorImage: Drawable?,
        options: JsonObject?,
        requestListener: com.bumptech.glide.request.RequestListener<Drawable>
    )

    /**
     * 图片路径，使用外部库加载本地或网络图片
     *
     * @param context           context
     * @param url               images path
     * @param target            target
     * @param errorImage        error image
     * @param options           options
     */
    fun displayImage(
        context: Context?,
        url: String?,
        target: ImageView?,
        errorImage: Drawable?,
        options: JsonObject?
    )

    /**
     * 图片路径，使用外部库加载本地Uri图片
     *
     * @param context           context
     * @param uri               image uri
     * @param target            target
     * @param errorImage        error image
     * @param options           options
     */
    fun displayUri(
        context: Context?,
        uri: Uri?,
        target: ImageView?,
        errorImage: Drawable?,
        options: JsonObject?
    )

    /**
     * Counterpart of displayImage and displayUri for a bitmap already in memory. Every argument is
     * nullable, so implementations have to cope with a missing context, bitmap or target. Like the
     * other display methods it returns nothing; only loadBitmap and loadDrawable hand a result
     * back.
     */
    fun displayBitmap(
        context: Context?,
        bitmap: Bitmap?,
        target: ImageView?,
        errorImage: Drawable?,
        options: JsonObject?
    )
}
