/*
 * Starts speech recognition through the plugin router's "speech.provider.recognize" path, but only
 * once microphone permissions are granted. Without them it requests them and returns without
 * recognizing, so speak has to be called again after the grant. SpeechCallback passes a success to
 * the consumer and shows a failure's message as a toast.
 */
package app.audio

import android.content.Context
import app.common.device.PermissionHelper
import platform.core.base.common.ui.ToastUtil
import app.delegate.SpeechDelegator
import app.core.callback.ResponseCallback
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject

class SpeechBridge : SpeechDelegator {
    override fun speak(context: Context?, jsonObject: JsonObject?, jsonObjectConsumer: ((JsonObject?) -> Unit)?) {
        val permissions = PermissionHelper.microphonePermissions
        if (!PermissionHelper.hasAllPermissions(context, permissions)) {
            PermissionHelper.requestPermissions2(context, permissions, PermissionHelper.requestCodeMicrophone)
            return
        }

        PluginRouter.getInstance().callByPath(context, "speech.provider.recognize", HashMap(), SpeechCallback(jsonObjectConsumer))
    }


    class SpeechCallback(private val callback: ((JsonObject?) -> Unit)?) : ResponseCallback<JsonObject> {

        override fun onResponse(response: JsonObject?) {
            callback?.invoke(response)
        }

        /**
         * The consumer is not called on failure, and a null or empty message shows nothing.
         */
        override fun onFailure(errorCode: Int, errorMessage: String?, response: JsonObject?) {
            if (!errorMessage.isNullOrEmpty()) {
                ToastUtil.show(errorMessage)
            }
        }
    }
}
