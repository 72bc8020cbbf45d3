package app.contact.fragment

import app.main.tab.BaseMainTabFragment
import com.quaralia.app.R
import com.quaralia.app.bean.TabsBean

/**
 * The contacts kept on the device, in tabs: the organisation and the chat groups.
 */
open class OfflineContactTabFragment : BaseMainTabFragment() {

    override fun getTabs(): List<TabsBean> = listOf(
        nativeTab(getString(R.string.tab_contact), "/fragment/contact"),
        nativeTab(getString(R.string.home_chat_groups), "/fragment/offlinechatgroup"),
    )

    private fun nativeTab(title: String, route: String) = TabsBean().apply {
        name = title
        type = "0"
        android = route
    }
}
