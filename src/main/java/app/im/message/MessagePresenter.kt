/*
 * Loads IM message lists from a MessageCache and pushes them to an ImMessageFragment. Loads are
 * Observables that go through subscribeMessages: they are sorted on the io scheduler when mode is
 * 0 or 3, then handed to onMessagesLoaded and onLoadFinished on the main thread. Item actions go
 * through ResponseCallback objects that follow the same two-call pattern, and failures call only
 * onLoadFinished. The mode, fixed at construction, picks which streams start, refresh and
 * handleImEvent use. isShouldAutoLogin and fromLogin are shared with LoginCallback, which updates
 * them after a login.
 */
package app.im.message

import android.text.TextUtils
import app.common.ConfigStore
import app.event.MessageEvent
import app.core.callback.ResponseCallback
import app.im.log.ImLogger
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import service.locator.ServiceLocator
import ui.search.PageHost
import util.UserSession

/**
 * IM 消息列表 Presenter。[ImMessageFragment] 持有并委托加载与排序。
 */
open class MessagePresenter(
    private var mode: Int = 0,

    pageControl: PageHost? = null,

    var view: ImMessageFragment? = null,

    var fromLogin: Int = view?.activity?.intent?.getIntExtra("fromlogin", 0) ?: 0,
) {
    /** 消息数据源。 */
    val repository: MessageCache = MessageCache()

    /** 消息加载流的一次性订阅，[release] 时统一释放。 */
    private val disposables = CompositeDisposable()

    /** 是否在页面恢复时自动登录 IM。 */
    var isShouldAutoLogin = true

    /** 释放所有加载流订阅。 */
    fun release() {
        // In RxJava 2, a disposed CompositeDisposable disposes anything added later, so a released
        // presenter cannot load again; the fragment creates a new one instead.
        disposables.dispose()
    }

    /** 将消息置顶，完成后通知列表刷新并结束加载。 */
    fun setMessageTop(item: BaseMessageBean) {
        repository.setMessageTop(item, object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(t: ArrayList<BaseMessageBean>?) {
                view?.onMessagesLoaded(t)
                view?.onLoadFinished()
            }

            override fun onFailure(code: Int, message: String?, t: JsonObject?) {
                view?.onLoadFinished()
            }
        })
    }

    /** 更新消息，完成后通知列表刷新并结束加载。 */
    fun setPageIndex(item: BaseMessageBean) {
        // Despite its name, this calls the repository's setMessageTopByType, not a paging method.
        repository.setMessageTopByType(item, object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(t: ArrayList<BaseMessageBean>?) {
                view?.onMessagesLoaded(t)
                view?.onLoadFinished()
            }

            override fun onFailure(code: Int, message: String?, t: JsonObject?) {
                view?.onLoadFinished()
            }
        })
    }

    /** 类型 0 的消息交给 [setMessageTopByType] 处理。 */
    open fun setMessageTopIfNeed(item: BaseMessageBean) {
        // Any other type is ignored. The presenter's setMessageTopByType forwards to
        // repository.setMessageNoDisturb.
        if (item.emsgType == 0) {
            setMessageTopByType(item)
        }
    }

    /** 按消息类型分别处理：类型 0 调用 [setPageIndex]，类型 1 调用 [setMessageTop]。 */
    open fun handleNewMessage(item: BaseMessageBean) {
        // Types other than 0 and 1 fall through, so no callback fires and onLoadFinished is not
        // called.
        if (item.emsgType == 0) {
            setPageIndex(item)
        } else if (item.emsgType == 1) {
            setMessageTop(item)
        }
    }

    /** 删除消息。 */
    open fun deleteMessage(index: Int) {
        // Only stores the index on the repository; nothing is reported to the view from here.
        repository.pageIndex = index
    }

    /**
     * 原地排序消息列表（按时间倒序）。
     *
     * @param list 待排序消息列表。
     */
    fun sortMessages(list: MutableList<BaseMessageBean>) {
        // Comparing the second message to the first gives newest first. For example, times 10, 30
        // and 20 become 30, 20, 10. Collections.sort is stable, so equal times keep their order.
        Collections.sort(list) { message1: BaseMessageBean, message2: BaseMessageBean -> message2.msgDateTime.compareTo(message1.msgDateTime) }
    }

    /**
     * 页面初始化入口。
     *
     * 流程：
     * 1. 非 0 模式时更新总消息标记；
     * 2. 按模式加载消息；
     * 3. 非 1 模式时订阅合并消息流；
     * 4. 非 0 模式时关闭自动登录并登录 IM。
     */
    open fun start() {
        // Traced by mode: mode 0 loads type 0 and then the merged stream without logging in. Mode
        // 1 sets the reload flag, loads type 1 and logs in. Any other mode sets the flag, loads
        // type -1 and the merged stream, then logs in.
        if (mode != 0) {
            updateTotalMessageFlag()
        }
        loadMessagesTypeIfNeed()
        if (mode != 1) {
            subscribeMessages(repository.loadMergedMessages())
        }
        if (mode != 0) {
            // This keeps onResume's autoLogin from starting a second login while this one is
            // pending. Only a successful LoginCallback turns it back on.
            isShouldAutoLogin = false
            // fromLogin of 1, read from the activity intent by default, selects the user login ID.
            loginIm(fromLogin == 1)
        }
    }

    /**
     * 刷新消息列表，按模式重新订阅对应的消息流。
     */
    open fun refresh() {
        // Mode 0 reloads the merged stream, mode 1 the local stream, and every other mode the
        // repository's loadMessages stream.
        if (mode == 0) {
            subscribeMessages(repository.loadMergedMessages())
        } else if (mode == 1) {
            subscribeMessages(repository.loadLocalMessages())
        } else {
            subscribeMessages(repository.loadMessages())
        }
    }

    /** 处理类型 0 的消息，完成后通知列表刷新并结束加载。 */
    fun sendSingleMessage(item: BaseMessageBean) {
        // The work is done by repository.deleteMessageByType; the view only sees the list the
        // callback returns.
        repository.deleteMessageByType(item, object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(t: ArrayList<BaseMessageBean>?) {
                view?.onMessagesLoaded(t)
                view?.onLoadFinished()
            }

            override fun onFailure(code: Int, message: String?, t: JsonObject?) {
                view?.onLoadFinished()
            }
        })
    }

    /** 处理类型 1 的消息，完成后通知列表刷新并结束加载。 */
    fun sendGroupMessage(item: BaseMessageBean) {
        // Handled by repository.deleteRecentMessage, with the same success and failure path as
        // sendSingleMessage.
        repository.deleteRecentMessage(item, object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(t: ArrayList<BaseMessageBean>?) {
                view?.onMessagesLoaded(t)
                view?.onLoadFinished()
            }

            override fun onFailure(code: Int, message: String?, t: JsonObject?) {
                view?.onLoadFinished()
            }
        })
    }

    /** 按消息类型分别调用 [sendSingleMessage] 或 [sendGroupMessage]。 */
    open fun sendMessage(item: BaseMessageBean) {
        if (item.emsgType == 0) {
            sendSingleMessage(item)
        } else if (item.emsgType == 1) {
            sendGroupMessage(item)
        }
    }

    /**
     * 加载类型 -1 的消息。
     */
    fun loadMessagesType() {
        subscribeMessages(repository.observeMessagesByType(-1))
    }

    /**
     * 加载类型 0 的消息。
     */
    fun loadMessages() {
        subscribeMessages(repository.observeMessagesByType(0))
    }

    /**
     * 加载类型 1 的消息。
     */
    fun provideApiRequest() {
        subscribeMessages(repository.observeMessagesByType(1))
    }

    /**
     * 加载消息。
     *
     * 流程：
     * - 模式 0：调用[loadMessages]；
     * - 模式 1：调用[provideApiRequest]；
     * - 其他：调用[loadMessagesType]。
     */
    open fun loadMessagesTypeIfNeed() {
        if (mode == 0) {
            loadMessages()
        } else if (mode == 1) {
            provideApiRequest()
        } else {
            loadMessagesType()
        }
    }

    /**
     * 查询 PC 登录状态。
     */
    open fun queryPcLoginState() {
        // All three keys must be present as JSON primitives; otherwise asString throws inside
        // onResponse and onImStateChanged is never called.
        repository.queryPcLoginState(object : ResponseCallback<JsonObject> {
            override fun onResponse(t: JsonObject?) {
                if (t != null) {
                    val state = t["state"].asString
                    val deskdev = t["devicestring"].asString
                    val mutmobilenoti = t["mutmobilenoti"].asString
                    view?.onImStateChanged(state, deskdev, mutmobilenoti)
                }
            }

            // A failed query leaves the view's state unchanged.
            override fun onFailure(code: Int, message: String?, t: JsonObject?) {}
        })
    }

    /**
     * 类型 1 的消息交给 [MessageCache] 处理，完成后通知列表刷新并结束加载。
     */
    open fun fetchRemoteGroupMessages(item: BaseMessageBean) {
        // Only type 1 reaches repository.ignoreMessage; other types produce no callback.
        if (item.emsgType == 1) {
            repository.ignoreMessage(item, object : ResponseCallback<ArrayList<BaseMessageBean>> {
                override fun onResponse(t: ArrayList<BaseMessageBean>?) {
                    view?.onMessagesLoaded(t)
                    view?.onLoadFinished()
                }

                override fun onFailure(code: Int, message: String?, t: JsonObject?) {
                    view?.onLoadFinished()
                }
            })
        }
    }

    /**
     * 以用户登录 ID 登录 IM。
     */
    open fun loginIm() {
        // The no-argument form always logs in with the user login ID.
        loginIm(true)
    }

    /**
     * 登录通讯系统。
     *
     * 流程：
     * 1. 通知视图登录进行中；
     * 2. 请求登录接口，结果由 [LoginCallback] 处理。
     *
     * @param isUserLoginId 是否使用用户登录 ID。
     */
    fun loginIm(isUserLoginId: Boolean) {
        ImLogger.logger?.invoke("IM", "调用了loginIM函数，参数isUserLoginId值为$isUserLoginId")
        // Status 0 is sent before the request. LoginCallback later sends 1 on success or 2 on
        // failure.
        view?.onImStatusChanged(0, "")
        repository.login(isUserLoginId, LoginCallback("IM", this))
    }

    /** Intent 中尚无总消息标记时写入标记并要求全量更新，否则不要求。 */
    fun updateTotalMessageFlag() {
        // With no view, activity or intent, this returns and leaves isReloadRequired unchanged.
        // The first presenter on an activity whose intent lacks the extra marks it and sets the
        // flag to true. A later presenter on the same intent finds the extra and sets it to false.
        val intent = view?.activity?.intent ?: return
        if (!intent.hasExtra("isNeedTotalUpdateMessage")) {
            intent.putExtra("isNeedTotalUpdateMessage", false)
            repository.isReloadRequired = true
        } else {
            repository.isReloadRequired = false
        }
    }

    /**
     * 处理即时通讯事件。
     *
     * 流程：
     * 1. 非 0 模式下处理 IM 状态相关事件；
     * 2. 消息到达事件按 topic 刷新对应列表。
     */
    fun handleImEvent(messageEvent: MessageEvent) {
        // Types 3001 to 3005 and 8193 are acted on only outside mode 0. Type 4099 below is checked
        // in every mode.
        if (mode != 0) {
            when (messageEvent.type) {
                3001 -> {
                    view?.onImStateChanged(messageEvent.data["state"].toString(), messageEvent.data["devicestring"].toString(), messageEvent.data["mutmobilenoti"].toString())
                }

                3002 -> {
                    view?.onImStatusChanged(1, "")
                    queryPcLoginState()
                    // With a cached list, reloading is left to the repository with no callback, so
                    // this branch sends nothing to the view. An empty or null list instead
                    // subscribes to the local stream.
                    if (!repository.messageList.isNullOrEmpty()) {
                        repository.loadLastMessagesLocally(null)
                    } else {
                        subscribeMessages(repository.loadLocalMessages())
                    }
                }

                3003 -> {
                    view?.onImStatusChanged(2, "")
                }

                3004 -> {
                    view?.onImStatusChanged(4, "")
                }

                3005 -> {
                    if (UserSession.getInstance().isCCIMAuth) {
                        // cacheEnabled is the negation of the result equalling "1". For example,
                        // "1" gives false and "0" gives true.
                        repository.cacheEnabled = TextUtils.equals(messageEvent.data["result"].toString(), "1").not()
                    } else if (UserSession.getInstance().isRongYAuth) {
                        view?.onImStatusChanged(2, "")
                    }
                }

                8193 -> {
                    // The cached list is passed as is, without the mode-based sort.
                    view?.onMessagesLoaded(repository.messageList)
                }
            }
        }
        if (4099 == messageEvent.type) {
            messageEvent.data?.let {
                val topic = it["topic"].toString()
                // A topic with this prefix reloads the merged stream in every mode except 1. The
                // one exact topic name reloads the local stream in every mode except 0.
                if (topic.startsWith("topic-common-message-")) {
                    if (mode != 1) {
                        subscribeMessages(repository.loadMergedMessages())
                    }
                } else if ("EpointMsgClientTopic" == topic && mode != 0) {
                    subscribeMessages(repository.loadLocalMessages())
                }
            }
        }
    }

    /**
     * 订阅消息加载流，完成后按模式排序并通知视图。
     *
     * @param upstreamSource 加载数据源。
     */
    fun subscribeMessages(upstreamSource: Observable<ArrayList<BaseMessageBean>>) {
        // The io hop keeps sorting off the main thread, and the second hop returns to it for view
        // calls. Earlier subscriptions are not cancelled, so overlapping loads each deliver, in
        // the order they finish.
        val disposable = upstreamSource
            .observeOn(Schedulers.io())
            .map { applySortOnLoad(this, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { notifyLoaded(this, it) },
                { notifyLoadError(this, it) }
            )
        disposables.add(disposable)
    }

    /** 已登录时尝试自动登录 IM。 */
    fun autoLogin() {
        // All three must hold. Mode 0 never auto-logs in, and after start() in other modes a login
        // is only retried here once a successful login has set the flag back to true.
        if (mode != 0 && isShouldAutoLogin && ServiceLocator.getService(ICommonInfoProvider::class.java).isLogin()) {
            loginIm(false)
        }
    }

    /** 交给 [MessageCache] 处理，完成后通知列表刷新并结束加载。 */
    fun setMessageTopByType(item: BaseMessageBean) {
        repository.setMessageNoDisturb(item, object : ResponseCallback<ArrayList<BaseMessageBean>> {
            override fun onResponse(t: ArrayList<BaseMessageBean>?) {
                view?.onMessagesLoaded(t)
                view?.onLoadFinished()
            }

            override fun onFailure(code: Int, message: String?, t: JsonObject?) {
                view?.onLoadFinished()
            }
        })
    }

    companion object {

        private fun sortIfNeeded(presenter: MessagePresenter, list: ArrayList<BaseMessageBean>): ArrayList<BaseMessageBean> {
            // The sort is in place on the emitted list. Modes 1 and 2 keep the order the
            // repository gives.
            if (presenter.mode == 3 || presenter.mode == 0) {
                presenter.sortMessages(list)
            }
            return list
        }

        private fun notifyLoaded(presenter: MessagePresenter, list: ArrayList<BaseMessageBean>?) {
            presenter.view?.onMessagesLoaded(list)
            presenter.view?.onLoadFinished()
        }

        private fun notifyLoadError(presenter: MessagePresenter, throwable: Throwable) {
            presenter.view?.onLoadFinished()
            throwable.printStackTrace()
        }

        /**
         * Returns the same list instance it received, sorted or not.
         */
        fun applySortOnLoad(presenter: MessagePresenter, list: ArrayList<BaseMessageBean>): ArrayList<BaseMessageBean> {
            sortIfNeeded(presenter, list)
            return list
        }
    }

    /**
     * 通讯登录回调。
     */
    class LoginCallback(private val tag: String, private val im: MessagePresenter) : ResponseCallback<JsonObject> {
        override fun onResponse(t: JsonObject?) {
            ImLogger.logger?.invoke(tag, "即使通讯登录成功，参数" + t?.toString())
            // These resets let onResume's autoLogin run again and make any later read of fromLogin
            // see 0.
            im.isShouldAutoLogin = true
            im.fromLogin = 0
            im.view?.onImStatusChanged(1, "")
            // When isRongYAuth is true, the PC state query and the local reload are skipped.
            if (UserSession.getInstance().isRongYAuth.not()) {
                im.queryPcLoginState()
                im.subscribeMessages(im.repository.loadLocalMessages())
            }
            // Stores "1" under "IM_" plus the login ID, so login ID u1 writes key IM_u1.
            ConfigStore.putString("IM_" + ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo.optString("loginid"), "1")
        }

        override fun onFailure(code: Int, message: String?, t: JsonObject?) {
            ImLogger.logger?.invoke(tag, "即使通讯登录失败，errorText: $message , code: $code")
            // The message joins code and text. For example, code 500 with "timeout" gives "500
            // timeout". isShouldAutoLogin is left as it was.
            im.view?.onImStatusChanged(2, "$code $message")
        }

    }

}
