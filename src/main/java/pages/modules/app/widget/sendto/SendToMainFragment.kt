/*
 * Builds the page in code as a vertical list. First comes a line with the name of the file held in
 * SendToData, then a container that takes the rest of the height and holds ChooseMainFragment as a
 * child fragment.
 */
package pages.modules.app.widget.sendto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.sendto.SendToData
import app.widget.chooseperson.fragment.ChooseMainFragment
import com.quaralia.app.R
import java.io.File

/**
 * The send-to page (route /fragment/sendtomain, hosted by SendToActivity): the file waiting to be
 * sent, and under it the person chooser to pick whom it goes to.
 */
open class SendToMainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        val fileText = TextView(inflater.context)
        val path = SendToData.getInstance().filePath
        // Only the last part of the path is shown; a null or empty path fills the label with an
        // empty string.
        fileText.text = getString(R.string.start_sendto_file, if (path.isNullOrEmpty()) "" else File(path).name)
        layout.addView(fileText)
        val chooser = FrameLayout(inflater.context)
        chooser.id = R.id.fl_container
        // Height 0 with weight 1 lets the chooser fill whatever height the file line leaves.
        layout.addView(chooser, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The chooser is added only on first creation; after recreation the child fragment manager
        // restores it, and replacing it here would drop the restored one.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.fl_container, ChooseMainFragment()).commit()
        }
    }
}
