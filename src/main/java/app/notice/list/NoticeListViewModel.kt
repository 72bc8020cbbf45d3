/*
 * Pages notice messages for a list screen and sends per-notice requests to remind later or to mark
 * as read. The first loadNextPage call publishes NoticeManager2.floatNoticeList without a request.
 * Later calls fetch page pageIndex from NoticeChannelRepository and publish only that page, not a
 * merged list. moreLiveData says whether another page may exist. scheduleRemind and markAsRead
 * expose no result.
 */
package app.notice.list

import android.annotation.SuppressLint
import android.text.TextUtils
import app.common.AppContext
import app.common.util.MessageTipUtil
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.ui.loading.LoadingViewModel
import app.api.NoticeChannelRepository
import app.valvirio.auth.NoticeManager2
import com.quaralia.app.R
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.autoDispose
import java.util.Calendar
import java.util.HashMap

class NoticeListViewModel : LoadingViewModel() {
    private var noticeList: SingleLiveData<ArrayList<WplNoticeInfoBean>> = SingleLiveData()
    var moreLiveData: SingleLiveData<Boolean> = SingleLiveData()
    /**
     * The 1-based number of the next page to load. It advances after the local first page and
     * after a successful fetch, never after an error.
     */
    private var pageIndex = 1
    private val pageSize = 10
    fun getNoticeLiveData() = noticeList

    fun loadNextPage() {
        if (pageIndex == 1) {
            noticeList.value = NoticeManager2.floatNoticeList
            // A full first page means more may follow: 10 items of pageSize 10 gives true, while 7
            // items gives false.
            moreLiveData.value =
                NoticeManager2.floatNoticeList.size >= pageSize
            pageIndex++
        } else {
            NoticeChannelRepository.getChannelNotices(pageIndex, pageSize)?.compose(RxSchedulers.switchSchedulers())
                ?.autoDispose(this)?.subscribe(object :
                    ResultCallback<JsonObject>() {
                    // On failure pageIndex stays the same and more is reported, so the same page
                    // can be requested again.
                    override fun onError(code: Int, msg: String, data: JsonObject) {
                        moreLiveData.value = true
                    }

                    override fun onSuccess(result: JsonObject?) {
                        // Reads the "infolist" array. A null result or a missing field yields a
                        // null list, which leaves the notice data unchanged and reports no more
                        // pages.
                        val list: ArrayList<WplNoticeInfoBean>? =
                            NoticeManager2.gson.fromJson(
                                result?.get("infolist"),
                                object : TypeToken<ArrayList<WplNoticeInfoBean?>?>() {}.type
                            )
                        if (list != null) {
                            getNoticeLiveData().value = list
                        }
                        moreLiveData.value = list != null && list.size >= pageSize
                        // The page advances even when the list was null or short.
                        pageIndex++
                    }
                })
        }
    }

    @SuppressLint("AutoDispose")
    fun scheduleRemind(wplNoticeInfoBean: WplNoticeInfoBean, time: Int) {
        // `time` is a postpone delay in minutes. The value 1440 (24*60) is replaced, when the
        // remind-time string is not empty, by the minutes left until the configured hour tomorrow.
        var minutes = time

        // 处理每天默认时间
        if (time == 24 * 60 && !TextUtils.isEmpty(
                AppContext.application.getString(R.string.wpl_notice_remind_time)
            )
        ) {
            //当前时间
            val currentTimeMillis = System.currentTimeMillis()
            // Example: at 15:30 with hour 8, the target is tomorrow 08:00:00.000 and the delay is
            // 16.5 h, which is 990 minutes.
            val instance: Calendar = Calendar.getInstance()
            //明天
            instance.add(Calendar.DAY_OF_YEAR, 1)

            //明天提醒时间
            instance.set(
                Calendar.HOUR_OF_DAY,
                MessageTipUtil.parseInt(
                    AppContext.application
                        .getString(R.string.wpl_notice_remind_time),
                    8
                )
            )
            // Zeroing the seconds, minutes and milliseconds puts the target exactly on the hour;
            // otherwise the current minute and second would carry over.
            instance.set(Calendar.SECOND, 0)
            instance.set(Calendar.MINUTE, 0)
            instance.set(Calendar.MILLISECOND, 0)
            val tomorrowTimeMillis: Long = instance.timeInMillis

            //差值 毫秒
            val diffMillis = tomorrowTimeMillis - currentTimeMillis

            //推迟分钟数
            minutes = MessageTipUtil.parseInt(diffMillis / (60 * 1000))
        }
        (NoticeChannelRepository.postponeMessage(
            wplNoticeInfoBean.messageguid ?: "", minutes
        )?.compose(RxSchedulers.switchSchedulers()))?.subscribe(object : ResultCallback<JsonObject>() {
            override fun onError(code: Int, msg: String, data: JsonObject) {
                // 忽略失败
            }

            override fun onSuccess(result: JsonObject?) {

            }
        })
    }

    /**
     * 更新通知消息已读
     */
    fun markAsRead(wplNoticeInfoBean: WplNoticeInfoBean) {
        // A null messageguid is sent as an empty string rather than skipped.
        val messageguid = wplNoticeInfoBean.messageguid ?: ""
        val params: HashMap<String, String> = HashMap()
        params["method"] = "setStatusByMessageguid"
        params["messageguid"] = messageguid
        params["status"] = "1" // 已读
        // Dispatched through the plugin router with a null callback, so the outcome is not
        // observed here.
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "message.provider.serverOperation",
            params, null
        )
    }
}
