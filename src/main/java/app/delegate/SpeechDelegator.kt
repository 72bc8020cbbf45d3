package app.delegate

import android.content.Context
import com.google.gson.JsonObject

/**
 * 第三方库代理者
 */
interface SpeechDelegator {

    /**
     * 文本朗读
     *
     * @param context       context
     * @param params        参数
     * @param callback      响应
     */
    fun speak(context: Context?, params: JsonObject?, callback: ((JsonObject?) -> Unit)?)
}
