/*
 * Persists start-up parameters and a per-user tab list in ConfigStore, and posts EventBus messages
 * after login or tab changes by comparing an earlier tab list with the current one. The tab-list
 * key is "tab_list_" plus the login id, or plain "tab_list_" when no one is logged in. saveTabList
 * and getTabList therefore reach the same entry only under the same login state.
 */
package app.valvirio.auth

import android.text.TextUtils
import app.common.AppContext
import app.common.ConfigStore
import app.event.MessageEvent
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import org.greenrobot.eventbus.EventBus
import service.locator.ServiceLocator

object LoginStateManager {
    private val commonInfoProvider: ICommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)


    fun hasStartAppParams(): Boolean =
        !TextUtils.isEmpty(ConfigStore.getString(AppContext.application.getString(R.string.app_key) + "_params_startappparams"))


    fun hasTabList(): Boolean = !TextUtils.isEmpty(getTabList())

    fun getTabList(): String {
        val loginID = if (commonInfoProvider.isLogin) {
            commonInfoProvider.userInfo.optString("loginid")
        } else ""
        return ConfigStore.getString("tab_list_" + loginID)
    }


    fun postTabChange(lastCache: String) {
        postLoginEvent(lastCache, false)
    }

    fun postLoginEvent(lastCache: String, success: Boolean) {
        when {
            // Precedence groups this as (platform app and wpl_post_login "1") or success.
            // postTabChange passes false, so it posts only under the first condition or the "2"
            // branch.
            AppTypeStore.isPlatformApp() &&
                    AppContext.application.getString(R.string.wpl_post_login) == "1" ||
                    success -> {
                // 36866 when the cached tab list is unchanged, 36865 otherwise
                if (lastCache == getTabList()) {
                    EventBus.getDefault().post(MessageEvent(36866))
                } else {
                    EventBus.getDefault().post(MessageEvent(36865))
                }
            }

            // With "2" the unchanged-list message is posted without comparing the lists; if no
            // branch matches, nothing is posted.
            AppContext.application.getString(R.string.wpl_post_login) == "2" -> {
                EventBus.getDefault().post(MessageEvent(36866))
            }
        }
    }

    /**
     * Writes and returns true only when the new parameters differ from the old ones; equal
     * strings, including two nulls, leave the store untouched.
     */
    fun saveStartParamsIfChanged(params: String, oldParams: String): Boolean =
        if (!TextUtils.equals(oldParams, params)) {
            ConfigStore.putString(
                AppContext.application.getString(R.string.app_key) + "_params_startappparams",
                params
            )
            true
        } else {
            false
        }


    fun saveTabList(tabList: String) {
        val loginID = if (commonInfoProvider.isLogin) {
            commonInfoProvider.userInfo.optString("loginid")
        } else ""
        ConfigStore.putString("tab_list_" + loginID, tabList)
    }
}
