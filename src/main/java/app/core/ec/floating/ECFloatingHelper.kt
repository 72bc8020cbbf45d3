package app.core.ec.floating

import android.content.Context
import android.graphics.Bitmap
import app.common.ServiceLocator
import app.floating.AppletItem
import app.floating.FloatingManager
import app.image.BitmapCallback
import app.util.toBitmap
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.view.ECWebFragment
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Keeps an open applet page as a floating entry: its icon, a picture of the page and the page's
 * web view, so that it can be brought back as it was.
 */
object ECFloatingHelper {

    suspend fun addFloating(
        context: Context, iconUrl: String?, fragment: ECWebFragment, appId: String?, pageUrl: String?,
        detail: ECAppletDetailEntity?
    ) {
        if (appId.isNullOrEmpty()) return
        val icon = if (iconUrl.isNullOrEmpty()) null else suspendCoroutine<Bitmap?> { continuation ->
            ServiceLocator.delegateService.downloadBitmap(context, iconUrl, object : BitmapCallback {
                override fun onBitmapReady(bitmap: Bitmap) = continuation.resume(bitmap)
            })
        }
        val item = AppletItem(appId, pageUrl, detail, icon, fragment.arguments, fragment.view?.toBitmap(), fragment.wvContainer)
        FloatingManager.saveApplet(item)
        FloatingManager.applets[appId] = item
    }
}
