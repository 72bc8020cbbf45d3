/*
 * Extends ECAppletAudioApi and overrides its five recording and playback calls, passing each one's
 * lifecycle owner, params and callback unchanged to the parent. Because the class is open, a
 * subclass can replace any single call and still reach the parent's behaviour through super.
 */
package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.api.ECAppletAudioApi
import com.google.gson.JsonObject

open class ECBusinessAudioApi : ECAppletAudioApi() {
    /**
     * Uses a block body, but like the expression-bodied overrides it only delegates to super.
     */
    override fun cancelRecord(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) {
        super.cancelRecord(lifecycleOwner, param, callback)
    }

    override fun startPlay(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) = super.startPlay(lifecycleOwner, param, callback)

    override fun startRecord(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) = super.startRecord(lifecycleOwner, param, callback)

    override fun stopPlay(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) = super.stopPlay(lifecycleOwner, param, callback)

    override fun stopRecord(
        lifecycleOwner: LifecycleOwner,
        param: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
    ) = super.stopRecord(lifecycleOwner, param, callback)
}
