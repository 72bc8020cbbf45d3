/*
 * Fetches the first page of messages and shows dialogs for maintenance and important-activity
 * notices. checkNotice and refreshNotices decide whether to fetch. Both require the help center to
 * be enabled, and refreshNotices may also start screenshot detection first. A successful fetch
 * stores the maintenance list and the first activity in shared fields. After that, needsRefresh
 * blocks repeat fetches. markActivityRead writes the read activity id and today's date to
 * ConfigStore, and later fetches compare against those values under the noticerate rule.
 */
package app.valvirio.auth

import androidx.lifecycle.LifecycleOwner
import app.api.MessageRepository
import app.common.ConfigStore
import base.framework.common.util.tools.DateUtils
import app.dialog.ImportantActivityDialog
import app.dialog.MaintenanceNoticeDialog
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.util2.AppConfigReader
import app.util2.LifecycleContexts
import com.quaralia.valvirio.data.restapi.domain.WplActivtiesBean
import com.quaralia.valvirio.data.restapi.domain.WplMaintenanceBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import java.util.Date
import screenshot.manager.ScreenshotManager

/**
 * 公告/帮助中心管理器
 * 管理维护公告弹窗和重要活动公告弹窗的显示逻辑
 */
object NoticeManager {

    /** 维护公告列表 */
    var maintenances: Array<WplMaintenanceBean>? = null

    /** 当前活动公告 */
    var activity: WplActivtiesBean? = null

    val gson = Gson()

    /** 是否需要重新拉取公告 */
    var needsRefresh = true

    /**
     * 帮助中心功能是否启用
     */
    fun isHelpCenterEnabled(): Boolean =
        !AppConfigReader.isFeatureEnabled("helpcenter_disable")

    /**
     * 截屏上报功能是否启用
     */
    fun isScreenshotEnabled(): Boolean =
        AppConfigReader.isFeatureEnabled("helpcenter_screenshot_enable")

    /**
     * 检查公告入口：匿名公告开关开启且非平台应用时拉取维护公告和重要活动公告
     */
    fun checkNotice(lifecycleOwner: LifecycleOwner) {
        if (!isHelpCenterEnabled()) return
        // Anonymous notices are fetched only for apps that are not platform apps, and only when
        // that feature flag is on.
        if (!AppTypeStore.isPlatformApp() && AppConfigReader.isFeatureEnabled("notice_anonymous_enable")) {
            fetchNotices(lifecycleOwner)
        }
    }

    /**
     * 拉取公告数据
     */
    fun fetchNotices(lifecycleOwner: LifecycleOwner) {
        // A fetch is skipped only when a previous fetch succeeded and a help center URL is
        // configured. With a blank URL, every call fetches again.
        if (!needsRefresh && AppUrls.getHelpCenterUrl().isNotBlank()) return
        val hostActivity = LifecycleContexts.findActivity(lifecycleOwner)
        // With no host activity, there is nowhere to show a dialog, so no request is made.
        val fragmentManager = hostActivity?.supportFragmentManager ?: return
        MessageRepository.getMessageList(0, 10, 0)
            ?.compose(RxSchedulers.ioToMain())
            ?.autoDispose(AndroidLifecycleScopeProvider.from(lifecycleOwner))
            ?.subscribe(object : ResultCallback<JsonObject>() {
                override fun onSuccess(t: JsonObject?) {
                    // Set only on success. Errors leave the flag true, so the next call retries.
                    needsRefresh = false

                    // 维护公告列表
                    val maintenanceList: Array<WplMaintenanceBean>? =
                        gson.fromJson(t?.get("noticelist"), object : TypeToken<Array<WplMaintenanceBean>>() {}.type)
                    // A non-empty list shows the maintenance dialog after every successful fetch.
                    // The dialog cannot be cancelled.
                    if (!maintenanceList.isNullOrEmpty()) {
                        maintenances = maintenanceList
                        MaintenanceNoticeDialog().apply {
                            isCancelable = false
                        }.showDialog(fragmentManager)
                    }

                    // 重要活动公告
                    val activityList: Array<WplActivtiesBean>? =
                        gson.fromJson(t?.get("activitylist"), object : TypeToken<Array<WplActivtiesBean>>() {}.type)
                    val noticeRate = t?.get("noticerate")?.asString
                    if (!activityList.isNullOrEmpty()) {
                        // Only the first activity in the list is considered.
                        activity = activityList[0]
                        // activitiesReadId holds the id of the last activity marked read. That id
                        // is itself a key whose value is the date it was marked read.
                        val key = ConfigStore.getString("activitiesReadId")
                        // Example: if activitiesReadId is "42" and key "42" holds today's date,
                        // rate "1" hides the dialog. Rate "0" hides it only while the current
                        // activity's id is also "42".
                        val date = ConfigStore.getString(key)
                        // 2：每次显示；1：当天未显示过时显示；0：未读过该活动时显示
                        val shouldShow = when (noticeRate) {
                            "2" -> true
                            "1" -> date != DateUtils.format(Date(), "yyyy-MM-dd")
                            "0" -> key != activity?.id
                            else -> false
                        }
                        if (shouldShow) {
                            ImportantActivityDialog().apply {
                                isCancelable = false
                            }.showDialog(fragmentManager)
                        }
                    }
                }

                // Errors are ignored: no dialog is shown and no stored state changes.
                override fun onError(errorCode: Int, errorMsg: String, data: JsonObject) = Unit
            })
    }

    /**
     * 标记活动公告已读，清除内存引用
     */
    fun markActivityRead() {
        // When the id changes, the old id's date entry is removed, so only one dated entry is
        // kept. Today's date is then written for the current id.
        activity?.id?.let { newId ->
            val oldId = ConfigStore.getString("activitiesReadId")
            if (newId != oldId) {
                ConfigStore.remove(oldId)
                ConfigStore.putString("activitiesReadId", newId)
            }
            ConfigStore.putString(newId, DateUtils.format(Date(), "yyyy-MM-dd"))
        }
        // The reference is cleared even when the activity had no id and nothing was stored.
        activity = null
    }

    /**
     * 刷新全部公告：启动截屏检测（可选）+ 拉取维护/活动公告
     */
    fun refreshNotices(lifecycleOwner: LifecycleOwner) {
        if (isHelpCenterEnabled()) {
            if (isScreenshotEnabled()) {
                // Screenshot detection starts before the fetch and does not depend on the fetch's
                // result.
                ScreenshotManager.instance.start()
            }
            fetchNotices(lifecycleOwner)
        }
    }
}
