/*
 * Keeps a process-wide list of force notices and a one-second countdown that hides them.
 * handleForceNotice and loadNoticeList fill floatNoticeList and post true to forceNoticeLiveData.
 * scheduleCountdown counts shownSeconds up towards disappearTime, then posts false. Because
 * shownSeconds outlives each timer, cancelCountdown followed by startCountdown resumes where it
 * stopped, while restartCountdown starts again from zero. Both entry points that fill the list
 * return early when the force-notice feature flag is off.
 */
package app.valvirio.auth

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.ConfigStore
import app.common.util.MessageTipUtil
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.api.NoticeChannelRepository
import app.util2.AppConfigReader
import app.util2.PageJumper
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 公告提示管理器
 *
 * 主要功能：
 * - 处理强制公告并维护公告队列
 * - 管理公告显示倒计时
 * - 处理公告点击跳转
 */
object NoticeManager2 {
    var shownSeconds:Long = 0L //已经显示的秒数
    val forceNoticeLiveData = SingleLiveData<Boolean>() //强制公告

    val gson = Gson() //GSON
    val floatNoticeList = arrayListOf<WplNoticeInfoBean>()
    val pendingNoticeList = arrayListOf<WplNoticeInfoBean>()
    var noticeStr: String? = ""
    /**
     * Read from config once, on first use, with 5 passed as the fallback; later config changes are
     * not picked up.
     */
    private val disappearTime by lazy { MessageTipUtil.parseInt(ConfigStore.getString("notice-disappear-time"), 5) }

    private var subscription: Disposable? = null

    /**
     * 公共的调度计时器逻辑
     * 可用于首次启动或恢复时调用
     */
    private fun scheduleCountdown() {
        // Disposes any running timer first, so only one subscription writes shownSeconds at a
        // time.
        subscription?.apply {
            if (!isDisposed) {
                subscription?.dispose()
            }
        }
        // Emits values from shownSeconds up to disappearTime - 1, the first at once and then every
        // second. With disappearTime 5 and shownSeconds 2 it emits 2, 3, 4 and then completes.
        subscription = Observable.intervalRange(
            shownSeconds,disappearTime-shownSeconds,0L,1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Stores the last emitted second. After a cancel, scheduling again starts from
                // this value, so that second is emitted again.
                shownSeconds = it
            }
            .doOnComplete {
                // 倒计时结束后重置，隐藏公告
                shownSeconds = 0L
                forceNoticeLiveData.postValue(false)
            }.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ProcessLifecycleOwner.get())))
            .subscribe()
    }

 // 开始倒计时
    fun startCountdown() {
        scheduleCountdown()
    }

    fun handleForceNotice(noticeStr:String):Boolean{
        //如果强制公告功能未开启时，强制公告不处理
        if (!isForceNoticeOpen()) return false
        val notice = WplNoticeInfoBean().apply {
            val jsonObject = JsonParser.parseString(noticeStr).asJsonObject
            if (jsonObject.has("title") && !jsonObject["title"].isJsonNull) {
                typename = jsonObject["title"].asString
            }
            if (jsonObject.has("content") && !jsonObject["content"].isJsonNull) {
                pushinfo.title = jsonObject["content"].asString
            }
            try {
                // A missing or non-string field inside customContent throws here. It is caught, so
                // the notice counts as non-force and false is returned without touching the list.
                if (jsonObject.has("customContent") && !jsonObject["customContent"].isJsonNull) {
                    val customContent = jsonObject["customContent"].asJsonObject
                    if (customContent["forcenotice"].asString == "1") {
                        messageguid = customContent["messageguid"].asString
                        pushinfo.urltype = customContent["urltype"].asString
                        pushinfo.url = customContent["url"].asString
                        // Inserted at the front, so the newest force notice comes before those
                        // already queued.
                        floatNoticeList.add(0, this)
                        forceNoticeLiveData.postValue(true)
                        // apply is inline, so this returns true from handleForceNotice itself, not
                        // just from the lambda.
                        return true
                    }
                }
            }catch (e:Exception){
                //无标识是非强制公告
            }
        }
        return false


    }

    /**
     * 判断强制公告功能是否开启
     */
    fun isForceNoticeOpen(): Boolean {
        return AppConfigReader.isFeatureEnabled("wpl_forcenotice_open")
    }

    /**
     * 通知点击时，提供给外部调用的入口
     */
    fun handleNoticeClick(lifecycleOwner: LifecycleOwner, notice: WplNoticeInfoBean) {
        // Removes the clicked notice from the shown list. If it was pending, the notice that now
        // sits at index 2 of floatNoticeList is queued at pending index 2, and true is posted
        // again so observers redraw.
        floatNoticeList.remove(notice)
        if (pendingNoticeList.contains(notice)) {
            pendingNoticeList.remove(notice)
            if (floatNoticeList.size >= 3) {
                pendingNoticeList.add(2, floatNoticeList[2])
            }
            forceNoticeLiveData.postValue(true)
        }
        // Navigation runs for every click, whatever list the notice was in.
        PageJumper.handleNotice(
            lifecycleOwner,
            notice.pushinfo.url ,
            notice.pushinfo.androidenter,
            notice.pushinfo.urltype, noticeParamArray = notice.pushinfo.params
        )
    }

    /**
     * 取消倒计时
     */
    fun cancelCountdown() {
        // Only stops the timer; shownSeconds is kept, so startCountdown resumes from it.
        subscription?.dispose()
    }

    /**
     * 重置已显示时间并重新开始倒计时
     */
    fun restartCountdown() {
        shownSeconds = 0L
        scheduleCountdown()
    }

    fun loadNoticeList() {
        if (!isForceNoticeOpen()) {
            return
        }
        // Requests page 1 with 10 items. A null observable from the repository means no request is
        // made.
        NoticeChannelRepository.getChannelNotices(1, 10)
            ?.compose(RxSchedulers.applySchedulers())
            ?.subscribe(NoticeListCallback())
    }

    private class NoticeListCallback : ResultCallback<JsonObject>() {
        /**
         * A named TypeToken subclass keeps the generic ArrayList element type available to Gson at
         * runtime.
         */
        private class NoticeListTypeToken : TypeToken<ArrayList<WplNoticeInfoBean?>?>()

        override fun onSuccess(data: JsonObject?) {
            /**
             * With a null data or no "infolist" field, Gson gets a null element and returns null,
             * so the current list is left alone.
             */
            val list = gson.fromJson<ArrayList<WplNoticeInfoBean>>(
                data?.get("infolist"),
                NoticeListTypeToken().type
            )
            /**
             * An empty or null result keeps the existing notices and posts nothing; a non-empty
             * one replaces them all.
             */
            if (list?.isNotEmpty() ?: false) {
                floatNoticeList.apply {
                    clear()
                    addAll(list)
                }
                forceNoticeLiveData.postValue(true)
            }
        }

        /**
         * Errors are ignored, so the list and the LiveData keep their previous state.
         */
        override fun onError(code: Int, errorMsg: String, info: JsonObject) {
        }
    }
}
