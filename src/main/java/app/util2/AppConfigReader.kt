/*
 * Reads feature switches and the tab bar mode, checking ConfigStore first and falling back to the
 * ICommonInfoProvider app values or a string resource when the stored value is blank or empty.
 */
package app.util2

import app.common.ConfigStore
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator
import app.common.AppContext

/**
 * App 配置值读取工具类
 */
object AppConfigReader {

    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * 工作台相关的功能点权限
     * @param key
     */
    fun isFeatureEnabled(key: String): Boolean {
        var enabled: String? = ConfigStore.getString(key)
        // A blank value, not just a missing one, defers to the provider. In both branches only the
        // exact string "1" enables, so "true" yields false.
        if (enabled.isNullOrBlank()) {
            //取 app 配置中的值
            enabled = commonInfoProvider.getAppStringValue(key)
            return enabled == "1"
        } else {
            return enabled == "1"
        }
    }

    /**
     * 日日清权限
     */
    fun isDailyRecordsEnabled(): Boolean {
        val key = "dailyrecords_level"
        val enabled = ConfigStore.getString(key)
        // Unlike isFeatureEnabled, any non-empty value other than "0" enables here, so "2" gives
        // true.
        return if (enabled.isNotEmpty()) {
            enabled != "0"
        } else {
            //取资源中的配置
            AppContext.application.getString(R.string.wpl_dailyrecords_level) != "0"
        }
    }


    /**
     * 获取底部tabbar的展示方式
     * @param key 备选的取值key值
     */
    fun getTabBarMode(key: String): String {
        val mode = "wpl_tabbar_mode"
        var tabBarMode: String? = ConfigStore.getString(mode)
        if (tabBarMode.isNullOrBlank()) {
            //取备选 Key 对应的值
            tabBarMode = commonInfoProvider.getAppStringValue(key)
            // The result is the stored "wpl_tabbar_mode" value, else the fallback key's provider
            // value, else an empty string, never null.
            if (tabBarMode == null) {
                tabBarMode = ""
            }
        }
        return tabBarMode
    }

}
