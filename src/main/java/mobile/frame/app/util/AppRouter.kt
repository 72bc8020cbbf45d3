package mobile.frame.app.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.util2.PageJumper
import com.quaralia.app.bean.Entrance

/**
 * 从门户打开应用或卡片入口；host 为发起的页面，不是 LifecycleOwner 时取 context
 */
class AppRouter private constructor() {

    @JvmOverloads
    fun openApplication(host: Any?, context: Context, entrance: Entrance, extras: Map<String, *>? = null) {
        PageJumper.openEntranceWithParams(ownerOf(host, context), entrance, toParams(extras))
    }

    fun openCardEntrance(host: Any?, context: Context, entrance: Entrance, params: Map<String, *>?) {
        PageJumper.openEntranceWithParams(ownerOf(host, context), entrance, toParams(params))
    }

    private fun ownerOf(host: Any?, context: Context): LifecycleOwner =
        host as? LifecycleOwner ?: context as LifecycleOwner

    private fun toParams(params: Map<String, *>?): Map<String, Any>? =
        params?.entries?.filter { it.value != null }?.associate { it.key to it.value!! }

    companion object {
        private val instance = AppRouter()

        @JvmStatic
        fun getInstance() = instance
    }
}
