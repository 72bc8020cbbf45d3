/*
 * Holds one floating-panel applet: its id, page URL and detail, plus a mutable icon, extras,
 * thumbnail and web view. FloatingManager builds these when loading saved applets.
 */
package app.floating

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import com.quaralia.ec.core.bridge.ECWebView
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import java.io.Serializable

@SuppressLint("StaticFieldLeak")
class AppletItem(
    val appId: String,
    val pageUrl: String?,
    val detail: ECAppletDetailEntity? = null,
    var icon: Bitmap? = null,
    var extras: Bundle? = null,
    var thumbnail: Bitmap? = null,
    var webView: ECWebView? = null
) : Serializable
