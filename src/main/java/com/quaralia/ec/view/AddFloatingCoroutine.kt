/*
 * Builds a floating-window entry for an applet. A flow loads the icon bitmap on
 * Dispatchers.Default, upstream loading errors are only logged, and the collector saves the applet
 * and closes the activity.
 */
package com.quaralia.ec.view

import android.graphics.Bitmap
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AddFloatingCoroutine(val iconUrl: String?,
                           val fragment: ECWebFragment,
                            val appId: String?,
                            val pageUrl: String,
                            val detail: ECAppletDetailEntity?) {
    suspend fun addFloating() {
        flow<Bitmap?> {
            FloatingBitmapFlow(
                iconUrl,
                fragment
            ).invoke(this)
        }.flowOn(Dispatchers.Default)
            .catch { FloatingBitmapErrorLogger.log(it) }
            .collect(FloatingBitmapCollector(appId, fragment, pageUrl, detail))
    }
}
