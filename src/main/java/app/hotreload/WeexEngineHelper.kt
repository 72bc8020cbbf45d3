/*
 * Sets up the Weex SDK for the app and supplies its image loading and URI rewriting. initWeex
 * installs WeexUriAdapter and a lambda that forwards every image request to loadImage. The adapter
 * records each instance's bundle base in the shared bundleUrl, and loadImage later reads that
 * value to turn page-relative image paths into full URLs, partly through resolveUrl. A URI must
 * therefore have been rewritten for an instance before its image paths can be resolved against it;
 * while bundleUrl is null or empty, image URLs load as given. Inline base64 images skip rewriting
 * and are decoded directly.
 */
package app.hotreload

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import android.widget.ImageView
import app.delegate.DelegatorHub
import app.hotreload.socket.EcWebSocketAdapterFactory
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.quaralia.ec.ui.weex.ECWeexHtmlTextComponent
import com.quaralia.ec.weex.convert.ECWXNavigatorModule
import com.taobao.weex.InitConfig
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.adapter.URIAdapter
import com.taobao.weex.common.WXImageStrategy
import com.taobao.weex.dom.WXImageQuality
import log.core.LogFormatter
import timber.log.Timber

/**
 * 包装一下Weex引擎相关初始化
 *
 */
object WeexEngineHelper {

    var loadCallback: ((url: String) -> Unit)? = null
    /**
     * Written by WeexUriAdapter and read by loadImage; it holds only the value from the latest
     * rewrite call, not one per instance.
     */
    var bundleUrl: String? = null


    fun loadImage(
        application: Application,
        url: String?,
        view: ImageView,
        quality: WXImageQuality,
        strategy: WXImageStrategy
    ) {
        // Null or empty URLs return without notifying the strategy's image listener.
        if (url.isNullOrEmpty()) {
            return
        }
        if (url.startsWith("data:image")) {
            try {
                // The payload is the text after the first "base64," marker; a data URI without
                // that marker gives one piece, so nothing is loaded or reported.
                val split = url.split("base64,")
                if (split.size > 1) {
                    // Malformed base64 or bytes that BitmapFactory cannot decode end in the catch
                    // below or a null bitmap, never in a listener callback from this branch.
                    val bytes = Base64.decode(split[1], 0)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    DelegatorHub.imageEngineDelegator?.loadImage(application, bitmap, view, null, null,
                        object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                strategy.imageListener.onImageFinish(
                                    url,
                                    view,
                                    false,
                                    mapOf("error" to "$e")
                                )
                                // Returning false lets Glide also apply its own failure handling
                                // to the target, after the Weex listener has been told.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                view.setImageDrawable(resource)
                                strategy.imageListener.onImageFinish(url, view, true, null)
                                return false
                            }

                        })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        var realUrl = url
        if (!bundleUrl.isNullOrEmpty()) {
            if (url.contains("/src/pages/")) {
                realUrl = if (bundleUrl!!.startsWith("http") && url.startsWith("/src/pages")) {
                    (bundleUrl!!.replace("/dist", "") + url).replace("index.js", "")
                } else {
                    (bundleUrl + "/" + url.replace("/src/pages/", "")
                        .substringBefore("/")).replace("index.js", "")
                }
            } else if (!url.startsWith("http")) {
                // WeexUriAdapter usually stores bundleUrl without its file name already; this also
                // strips a remaining "/index.js" before relative resolution.
                var bUrl = bundleUrl!!
                if (bUrl.endsWith("index.js")) {
                    bUrl = bUrl.replace("/index.js", "")
                }
                realUrl = resolveUrl(bUrl, url)
            }
        }
        // realUrl is also the address passed to the listener, so Weex sees the rewritten URL
        // rather than the one it requested.
        DelegatorHub.imageEngineDelegator?.loadImage(application, realUrl, view,
            null, null,
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    strategy.imageListener.onImageFinish(realUrl, view, false, mapOf("error" to "$e"))
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    view.setImageDrawable(resource)
                    strategy.imageListener.onImageFinish(realUrl, view, true, null)
                    return false
                }
            })
    }

    fun initWeex(application: Application) {
        val thisLoader = { url: String?, view: ImageView, quality: WXImageQuality, strategy: WXImageStrategy ->
            loadImage(application, url, view, quality, strategy)
        }
        val initConfig = InitConfig.Builder()
            .setURIAdapter(WeexUriAdapter())
            .setImgAdapter(thisLoader)
            .setWebSocketAdapterFactory(EcWebSocketAdapterFactory())
            .build()
        // initialize receives the adapters through initConfig; component and module registration
        // follows it.
        WXSDKEngine.initialize(application, initConfig)
        // Maps the tag "ecwx-html-text" to ECWeexHtmlTextComponent and the module name "navigator"
        // to ECWXNavigatorModule.
        WXSDKEngine.registerComponent("ecwx-html-text", ECWeexHtmlTextComponent::class.java)
        WXSDKEngine.registerModule("navigator", ECWXNavigatorModule::class.java)
    }

    class WeexUriAdapter : URIAdapter {
        /**
         * This overload returns the URI unchanged; only the instance-based overload below
         * rewrites.
         */
        override fun rewrite(bundleURL: String?, type: String?, uri: Uri): Uri {
            return uri
        }

        override fun rewrite(wxSDKInstance: WXSDKInstance?, type: String?, uri: Uri): Uri {
            bundleUrl = wxSDKInstance?.bundleUrl
            if (bundleUrl?.contains(".js") == true) {
                bundleUrl = bundleUrl
                    ?.substringBeforeLast(".js")
                    ?.substringBeforeLast("/")
            }
            if (!bundleUrl.isNullOrEmpty() && uri.toString()
                    .startsWith("/src/pages/") && uri.toString().contains(".html")
            ) {
                val realUrl = Uri.parse(bundleUrl!!.replace("/dist", "") + uri)
                Timber.tag("EC_Weex").i(LogFormatter.format("loading html from weex >>> $realUrl"))
                return realUrl
            }
            return uri
        }
    }

    /**
     * Joins relative onto prefix by its leading form ("/", "./", "../" or none) with string
     * operations; it does not check that the result exists.
     */
    fun resolveUrl(prefix: String, relative: String): String {
        //绝对路径
        if (relative.startsWith("/")) {
            if (prefix.startsWith("http")) {
                val uri = Uri.parse(prefix)
                val host = uri.host
                val port = uri.port
                val scheme = uri.scheme
                return "${scheme}://${host}${
                    if (port == -1 || scheme.equals("http", true) && port == 80) {
                        ""
                    } else if (scheme.equals("https", true) && port == 443) {
                        ""
                    } else {
                        ":$port"
                    }
                }/${relative.substring(1)}"
            } else {
                // A root-relative path with a non-http prefix maps to a file URL, ignoring the
                // prefix.
                return "file:///${relative.substring(1)}"
            }
        } else if (relative.startsWith("./")) {
            // replace removes every "./" in relative, not just the leading one.
            return prefix.plus("/").plus(relative.replace("./", ""))
        } else if (relative.startsWith("../")) {
            // Example: "../../a.png" splits into ["", "", "a.png"], so split.size - 1 is 2 levels
            // up and targetFile is "a.png".
            val split = relative.split("../")
            val targetFile = split.last()
            var parent = prefix
            if (prefix.startsWith("http")) {
                val uri = Uri.parse(prefix)
                // Path depth from the prefix: "/x/y" splits into ["", "x", "y"], giving 2.
                val existLevel = uri.path?.split("/")?.size?.minus(1)
                if (existLevel != null && existLevel <= split.size - 1) {
                    val calculateLevel = split.size - 1 - existLevel
                    val host = uri.host
                    val port = uri.port
                    val scheme = uri.scheme
                    val urlPrefix =
                        "${scheme}://${host}${
                            if (port == -1 || scheme.equals("http", true) && port == 80) {
                                ""
                            } else if (scheme.equals("https", true) && port == 443) {
                                ""
                            } else {
                                ":$port"
                            }
                        }/"
                    return urlPrefix + "../".repeat(calculateLevel) + targetFile
                }
            }
            for (i in 0 until split.size - 1) {
                val index = parent.lastIndexOf("/")
                val urlLength = parent.length
                parent = parent.dropLast(urlLength - index)
            }
            return parent.plus("/").plus(targetFile)
        }
        // Plain relative names are appended with a single "/".
        return prefix.plus("/").plus(relative)
    }
}
