package app.message.fragment

import app.main.tab.BaseMainTabFragment
import app.message.notice.MessageNoticeFragment
import com.quaralia.app.R
import com.quaralia.app.bean.TabsBean
import util.UserSession

/**
 * The message page with its parts in tabs: the IM conversations (when an IM plugin serves the
 * user) and the notices.
 */
open class SeparateMessageFragment : BaseMainTabFragment() {

    override fun getTabs(): List<TabsBean> {
        val tabs = ArrayList<TabsBean>()
        if (UserSession.getInstance().isIMAuth) {
            tabs.add(nativeTab(getString(R.string.msg_im_title), "/fragment/refactor_msg_im"))
        }
        tabs.add(nativeTab(getString(R.string.home_notice_tab), "/fragment/msg_notice"))
        return tabs
    }

    /** The notice tab reloads its tips (after the IM list was pulled to refresh). */
    fun refreshNoticeFragment() {
        getPagerFragments().filterIsInstance<MessageNoticeFragment>().forEach { it.refreshTipMsg() }
    }

    private fun nativeTab(title: String, route: String) = TabsBean().apply {
        name = title
        type = "0"
        android = route
    }
}
