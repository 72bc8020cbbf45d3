/*
 * Runs an IM message page: it builds a MessagePresenter when the view is created and passes
 * lifecycle and EventBus input on to it. View creation releases any earlier presenter, registers
 * for events and starts loading. Resume asks for an automatic IM login, and destroy unregisters
 * and releases. The presenter reports back through the open hooks, which subclasses override to
 * draw the list and the status.
 */
package app.im.message

import android.os.Bundle
import android.view.View
import app.event.MessageEvent
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import mobile.platform.ui.frame.BaseFragment

/**
 * IM 消息页，持有 [MessagePresenter]；子类覆盖回调以刷新列表与 IM 状态。
 */
open class ImMessageFragment : BaseFragment() {

    /** [MessagePresenter]，onViewCreated 时创建。 */
    var presenter: MessagePresenter? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.release()
        // The new presenter is assigned before registering because a sticky event delivered during
        // register() reaches onReceiveMsg at once and must find it.
        presenter = MessagePresenter(pageType, pageControl, this)
        // Unregistering first avoids registering twice when the view is recreated, which EventBus
        // rejects with an exception.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        presenter?.start()
    }

    /**
     * 页面类型，子类覆盖以指定，作为 [MessagePresenter] 的模式。
     */
    open val pageType: Int
        get() = 0

    override fun onResume() {
        super.onResume()
        presenter?.autoLogin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onReceiveMsg(event: MessageEvent) {
        presenter?.handleImEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        presenter?.release()
    }

    /**
     * 子类覆盖以刷新列表 UI。
     *
     * @param list 最新消息列表。
     */
    open fun onMessagesLoaded(list: ArrayList<BaseMessageBean>?) {}

    /**
     * 子类覆盖以处理登录状态与设备信息变化。
     *
     * @param state 登录状态。
     * @param device 设备描述。
     * @param mutmobilenoti 消息通知设置。
     */
    open fun onImStateChanged(state: String, device: String, mutmobilenoti: String) {}

    /** 子类覆盖以处理加载完成回调。 */
    open fun onLoadFinished() {}

    /**
     * 子类覆盖以处理连接状态变化。
     *
     * @param status 连接状态。
     * @param msg 状态说明文案。
     */
    open fun onImStatusChanged(status: Int, msg: String) {}
}
