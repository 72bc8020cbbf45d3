package pages.modules.app.v820.main.refactor.notice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.message.notice.MessageNoticeFragment
import com.quaralia.app.R

/**
 * The notice tab of the reworked message page (route /fragment/refactor_msg_notice): it holds the
 * notice list that MessageNoticeFragment shows, the way /fragment/refactor_msg_im holds the chats.
 */
open class RefactorMsgNoticeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = FrameLayout(inflater.context)
        content.id = R.id.fl_container
        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.fl_container, MessageNoticeFragment()).commit()
        }
    }
}
