/*
 * Produces one icon bitmap for the floating entry and emits it exactly once to the given
 * collector.
 */
package com.quaralia.ec.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.quaralia.ec.R as ecR
import kotlinx.coroutines.flow.FlowCollector
import app.delegate.DelegatorHub
import app.common.AppContext

internal class FloatingBitmapFlow(
    val iconUrl: String?,
    val fragment: ECWebFragment

) {
    suspend fun invoke(collector: FlowCollector<Bitmap?>) {
        val bitmap = iconUrl.let {
            // With no icon URL, the bundled grey logo is decoded from resources.
            if (it == null) {
                BitmapFactory.decodeResource(
                    fragment.resources,
                    ecR.drawable.ec_logo_grey
                )
            } else {

                // If no image engine delegator is registered, null is emitted.
                DelegatorHub.imageEngineDelegator
                    ?.loadBitmap(AppContext.application, it)
            }
        }
        collector.emit(bitmap)
    }
}
