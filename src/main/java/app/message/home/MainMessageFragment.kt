package app.message.home

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.message.im.MessageImFragment
import app.message.notice.MessageNoticeFragment
import app.core.main.component.factory.ComponentFactory
import com.quaralia.app.impl.IMainMessage.IPresenter
import mobile.platform.ui.frame.BaseFragment
import util.UserSession

/**
 * The message tab: the IM conversations (when an IM plugin serves the user) above the notices.
 * The children take their presenter from here.
 */
open class MainMessageFragment : BaseFragment() {

    var presenter: IPresenter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.id = View.generateViewId()
        setLayout(container)
        // a main tab's page has no bar of its own
        pageControl.navBar.hide()
        presenter = ComponentFactory.create("MainMessagePresenter", pageControl, this) as IPresenter?
        if (savedInstanceState == null) {
            val transaction = childFragmentManager.beginTransaction()
            if (UserSession.getInstance().isIMAuth) {
                transaction.add(container.id, MessageImFragment())
            }
            transaction.add(container.id, MessageNoticeFragment())
            transaction.commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }
}
