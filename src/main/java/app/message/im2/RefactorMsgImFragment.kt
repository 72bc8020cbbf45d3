/*
 * Renders the instant-messaging message tab, wrapping the inherited message list in a
 * pull-to-refresh layout and a status header for connection and multi-device state. initData
 * builds the views and reads the paging settings, and initView then wires the header clicks and
 * requests the remembered page. Connection callbacks drive both the header and the parent's tab
 * labels. Each load-more advances pageIndex, stores it per login and asks the presenter for that
 * page. onMessagesLoaded then compares the result count with pageIndex times the page size to
 * decide whether load-more stays enabled.
 */
package app.message.im2

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.AppContext
import app.common.ConfigStore
import app.common.util.MessageTipUtil
import app.main.tab.BaseMainTabFragment
import app.message.fragment.MessageTabFragment
import app.message.fragment.SeparateMessageFragment
import app.core.callback.ResponseCallback
import app.ui.binding.FragmentMessageBinding
import app.ui.binding.MessageStatusBinding
import com.quaralia.app.R
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.ui.widget.refresh.CustomRefreshLayout
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import log.core.LogConstants
import log.core.LogFormatter
import log.core.Logger2
import service.locator.ServiceLocator
import util.UserSession
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * 注释：第三方通信消息界面
 */
@Route(path = "/fragment/refactor_msg_im")
open class RefactorMsgImFragment : MessageTabFragment() {
    /**
     * Bound in initData to the same root as binding, so every show and hide method needs initData
     * to have run first.
     */
    lateinit var messageStatusBinding: MessageStatusBinding
    /**
     * Loaded once in initData and reused by showReconnecting; showLoginError clears it from the
     * icon again.
     */
    var loadingAnimation: Animation? = null
        private set
    lateinit var customRefreshLayout: CustomRefreshLayout
    /**
     * True only when the configured page size parses above zero; the load-more and auto-request
     * paths check it together with the session auth flag.
     */
    private var pagingEnabled = false
    /**
     * Read once when the fragment is created; it makes the stored page key per user, so accounts
     * on one device keep separate positions.
     */
    private val loginId: String = ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo.optString("loginid")
    /**
     * One-based page counter that grows by one on each load-more and is never decreased here.
     */
    private var pageIndex = 1

    /**
     * 重连im
     */
    open fun retryConnect(){
        // im重连
        showReconnecting()
        // The header shows the reconnecting state before the login call, so the user sees feedback
        // even if the presenter is null.
        presenter?.loginIm()
    }

    /**
     * 更新消息tab的title
     * @param status 0：连接中；1：连接成功；2连接异常；
     */
    open fun updateTabTitles(status: Int) {
        // Only a SeparateMessageFragment parent owns the tab bar; with any other parent, or no
        // parent, labels stay unchanged.
        parentFragment?.let { parentFra ->
            if (parentFra is SeparateMessageFragment) {
                val mainTabFagment: BaseMainTabFragment = parentFra
                mainTabFagment.tabData?.let { tabData ->
                    // 更新消息title
                    val chattitles = LinkedList<String?>()
                    // Marks whether any label actually changed, so the tab bar is redrawn only on
                    // a real switch.
                    var flag = false
                    // Status 0 swaps the plain title for the loading title, status 1 swaps it
                    // back, and every other label is copied as is. For example, items [notice, im
                    // title] with status 0 become [notice, loading title]. Status 2 changes
                    // nothing, so a loading label stays until a later status 1.
                    tabData.items?.forEach {
                        when {
                            it == getString(R.string.msg_im_title)
                                -> {
                                    if(status == 0) {
                                        chattitles.add(getString(R.string.msg_im_title_loading))
                                        flag = true
                                    } else {
                                        chattitles.add(it)
                                    }
                            }
                            it == getString(R.string.msg_im_title_loading)
                                -> {
                                    if(status == 1) {
                                        chattitles.add(getString(R.string.msg_im_title))
                                        flag = true
                                    } else {
                                        chattitles.add(it)
                                    }
                                }
                            else 
                                -> {
                                    chattitles.add(it)
                            }
                        }
                    }
                    if (flag) {
                        tabData.items = chattitles
                        mainTabFagment.binding.tabLayout.setTabData(tabData)
                        mainTabFagment.binding.tabLayout.notifyDataSetChanged()
                    }
                }
            }
        }
    }
    /**
     * 初始化变量
     */
    @SuppressLint("AutoDispose")
    override fun initData() {
        // The message binding is created here rather than in a view callback, because the refresh
        // layout below needs its root before setLayout.
        val mainView =
            FragmentMessageBinding.inflate(layoutInflater) // 默认view
        this.binding = mainView // 赋值binding属性

        // 配置了分页大小则开启分页加载
        val pageSizeStr = AppContext.application.getString(R.string.rongy_msg_pagesize)
        val pageSize = MessageTipUtil.parseInt(pageSizeStr)
        // Remembering the page only applies when paging is on; otherwise pageIndex keeps its
        // initial 1.
        if(pageSize > 0) {
            pagingEnabled = true
            val rememberPageStr = AppContext.application.getString(R.string.rongy_msg_rememberloadindex)
            if("1" == rememberPageStr) {
                // The stored index is parsed with 1 as the fallback argument.
                pageIndex = MessageTipUtil.parseInt(ConfigStore.getString("pageIndex_$loginId"), 1)
            }
        }

        // 引入下拉刷新控件
        customRefreshLayout = CustomRefreshLayout(context)
        customRefreshLayout.setBackgroundResource(R.color.base_bg)
        // The message root fills the refresh layout, which becomes the fragment's content through
        // setLayout.
        customRefreshLayout.addView(this.binding.root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        // Pull-to-refresh reloads the sibling notice fragment through the parent and then closes
        // the refresh spinner, or logs the error if the chain fails.
        customRefreshLayout.setOnRefreshListener {
            // 刷新通知消息页面
            disposables.add(Observable.just(1).map { integer
                ->
                // 刷新通知消息
                val parentFra = parentFragment
                if (parentFra is SeparateMessageFragment) {
                    parentFra.refreshNoticeFragment()
                }
            }.subscribeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // 关闭下拉刷新视图
                    customRefreshLayout.finishRefresh()
                }) { throwable -> Logger2.tag(LogConstants.defaultTag).error(LogFormatter.format(throwable.message)) })
        }

        // With auth and paging on, the next index is saved before the request, so a restart
        // resumes at the newest page asked for; otherwise the spinner is closed at once.
        customRefreshLayout.setOnLoadMoreListener {
            // 分页记住位置点击加载更多再加1
            if(UserSession.getInstance().isRongYAuth && pagingEnabled) {
                pageIndex ++
                ConfigStore.putString("pageIndex_$loginId", pageIndex.toString())
                requestPage(pageIndex)
            } else {
                customRefreshLayout.finishLoadMore()
            }
        }
        // Load-more starts enabled only when paging is configured; onMessagesLoaded may later turn
        // it off.
        customRefreshLayout.setEnableLoadMore(pagingEnabled)


        // 加载中动画
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.frm_loading_animation)

        messageStatusBinding = MessageStatusBinding.bind(binding.root)

        setLayout(customRefreshLayout)
    }

    open fun showLoginError() {
        messageStatusBinding.run {
            // The loading animation is cleared before the error icon is set, so the error icon is
            // not left spinning.
            ivImStatus.clearAnimation()
            ivImStatus.setImageResource(R.mipmap.img_im_status_error)
            ivImStatus.clearColorFilter()
            tvImStatus.setText(R.string.ccim_login_error)

            imStatusLayout.visibility = View.VISIBLE
            imStatusDivider.visibility = View.VISIBLE
        }
    }

    open fun showReconnecting() {
        messageStatusBinding.run {
            // The grey filter tints the loading icon; showLoginError clears it again for the error
            // icon.
            ivImStatus.startAnimation(loadingAnimation)
            ivImStatus.setImageResource(R.mipmap.img_loading_footer)
            ivImStatus.setColorFilter(Color.GRAY)
            tvImStatus.setText(R.string.ccim_relogin)

            imStatusLayout.visibility = View.VISIBLE
            imStatusDivider.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    open fun showMultiDeviceTip(deskdev: String,
                                tvText: String,
                                mobileNotfy: String) {
        // The tip text is this prefix, the caller's text and the optional mobile-notify suffix
        // joined with no separator.
        val text =getString(R.string.wpl_im_multi_pc)
        messageStatusBinding.run {
            tvPcStatus.text = text + tvText + mobileNotfy

            pcStatusLayout.visibility = View.VISIBLE
            pcStatusDivider.visibility = View.VISIBLE
        }
    }


    //获取指定页数据
    open fun requestPage(index: Int) {
        // The presenter is asked to delete by page index and then to refresh, in that order; with
        // no presenter nothing happens.
        presenter?.deleteMessage(index)
        presenter?.refresh()
    }

    /**
     * 注销pc端
     * */
    open fun logoutPc() {
        // The plugin is called only when multi-device mode is enabled for the session; the request
        // asks the im plugin's provider to open a page with method goLogoutPC.
        if (UserSession.getInstance().enableMulti().run { this }) {
            var paralist =  mapOf<String, String>(
                "method" to "goLogoutPC"
            )
            PluginRouter.getInstance().callWithMap(context, UserSession.getInstance().imPluginName,
                "provider", "openNewPage", paralist, LogoutCallback()
            )
        }
    }

    /**
     * Receives the plugin call's result; neither a response nor a failure changes the screen.
     */
    class LogoutCallback : ResponseCallback<JsonObject> {

        override fun onResponse(response: JsonObject?) {
        }
    
        override fun onFailure(code: Int, message: String?, response: JsonObject?) {
        }
    
    }

    open fun hideReconnectStatus() {
        messageStatusBinding.run {
            imStatusLayout.visibility = View.GONE
            imStatusDivider.visibility = View.GONE
        }
    }

    open fun hideMultiDeviceTip() {
        messageStatusBinding.run {
            pcStatusLayout.visibility = View.GONE
            pcStatusDivider.visibility = View.GONE
        }
    }

    /**
     * 初始化视图事件
     */
    override fun initView() {
        // The base view setup runs first, before the status header listeners are attached and the
        // first page is requested.
        super.initView()
        messageStatusBinding.run {
            // The header starts unclickable; onImStatusChanged makes it clickable only on status
            // 2, and a click turns it off again, so each error allows one retry tap.
            imStatusLayout.isClickable = false
            imStatusLayout.setOnClickListener {
                imStatusLayout.isClickable = false
                retryConnect()
            }

            pcStatusLayout.setOnClickListener {
                logoutPc()
            }
        }

        // 开启分页时自动请求指定页
        if(UserSession.getInstance().isRongYAuth && pagingEnabled) {
            // The page restored in initData is requested right away, so the list opens at the
            // remembered position.
            requestPage(pageIndex)
        }
    }

    override fun onMessagesLoaded(messages: ArrayList<BaseMessageBean>?) {
        super.onMessagesLoaded(messages)

        // 新增的消息自动将显示界面滚动到最顶部
        val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
        // The list is scrolled only when the first visible item is already position 0, which keeps
        // a list that sits at the top pinned there as items arrive.
        var xposition = layoutManager.findFirstVisibleItemPosition()
        if(xposition == 0) {
            layoutManager.scrollToPosition(xposition)
        }

        // 判断是否有下一页数据
        if(UserSession.getInstance().isRongYAuth && pagingEnabled) {
            val pageSize = MessageTipUtil.parseInt(AppContext.application.getString(R.string.rongy_msg_pagesize))
            // The load more control turns off when the count falls short of a full run of pages.
            // For example, with pageIndex 2 and page size 20 the limit is 40, so 35 messages
            // disable it and 40 keep it on. A null list leaves the setting as it was.
            if(messages != null) {
                // 数据量小于当前页数乘每页数量则没有下一页数据，禁用加载更多
                if(messages.size < pageIndex * pageSize) {
                    customRefreshLayout.setEnableLoadMore(false)
                } else {
                    customRefreshLayout.setEnableLoadMore(true)
                }
            }
            // The load-more spinner is finished whatever the outcome, so it never stays open after
            // a load.
            customRefreshLayout.finishLoadMore()
        }
    }

    override fun onImStateChanged(state: String, device: String, mutmobilenoti: String)  {
        if (TextUtils.equals(state, "1")) {
            val tvText = getString(R.string.ccim_login_pc)
            // State "1" means another device is logged in; the mobile-notify text, with a leading
            // comma, is appended only when mutmobilenoti is "0".
            showMultiDeviceTip(device, tvText, if ("0" == mutmobilenoti) "，"+getString(R.string.ccim_mobile_notify) else "")
        } else {
            // 隐藏多端登录提示
            hideMultiDeviceTip()
        }
    }

    /**
     * Statuses 0 and 1 hide the header, and status 2 shows the error header; any other value
     * changes nothing.
     */
    override fun onImStatusChanged(status: Int, msg: String) {
        when (status) {
            0 -> {  // 正在连接
                updateTabTitles(status)
                hideReconnectStatus()
            }
            1 -> {  // 连接成功
                updateTabTitles(status)
                // 隐藏界面IM连接状态提示
                hideReconnectStatus()
            }
            2 -> {  // 连接异常
                updateTabTitles(status)
                // Enabled before the error header is shown, so the tap handler set in initView can
                // start one reconnect.
                messageStatusBinding.imStatusLayout.isClickable = true
                // 显示错误界面
                showLoginError()
            }
        }
    }

    override val pageType: Int
        get() = 1
}
