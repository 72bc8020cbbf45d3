package app.hotreload

import com.taobao.weex.bridge.JSCallback
import java.util.HashMap

/**
 * Weex JavaScript call Android method to call back the Javascript method cache class.
 */
object JsCallbackRegistry {

    @JvmStatic
    val callbacks = HashMap<Int, JSCallback?>()

}
