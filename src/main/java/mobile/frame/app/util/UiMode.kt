package mobile.frame.app.util

import app.common.ConfigStore

/**
 * 界面模式：由平台配置 "ui_mode" 下发，未配置时为 0
 */
object UiMode {
    @JvmStatic
    fun getMode(): Int = ConfigStore.getString("ui_mode").toIntOrNull() ?: 0
}
