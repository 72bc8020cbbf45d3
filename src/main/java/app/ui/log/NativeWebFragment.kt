package app.ui.log

import android.os.Bundle
import com.quaralia.ec.view.ECWebFragment

/**
 * An applet web page that the app opens itself (an inner or debug url) rather than through the
 * applet's navigation; the page code recognises it by this type.
 */
open class NativeWebFragment : ECWebFragment() {

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): NativeWebFragment {
            val fragment = NativeWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
