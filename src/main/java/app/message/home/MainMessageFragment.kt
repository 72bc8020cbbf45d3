/*
 * Builds the message tab in code from a vertical container and a presenter made by name through
 * ComponentFactory. On first creation it also adds the child pages: the IM list, only for
 * IM-authorised users, and then the notices.
 */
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
    private var containerId = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        // A saved id is reused so that children restored by the child fragment manager find their
        // container again; 0 means no id was saved.
        containerId = savedInstanceState?.getInt(STATE_CONTAINER_ID, 0)?.takeIf { it != 0 } ?: View.generateViewId()
        container.id = containerId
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that the next onActivityCreated can give the container the same id.
        outState.putInt(STATE_CONTAINER_ID, containerId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    companion object {
        private const val STATE_CONTAINER_ID = "container_id"
    }
}
