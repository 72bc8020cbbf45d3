package app.core.bridge.ui.widget.toast

import android.view.Gravity
import android.widget.Toast
import app.common.AppContext

/**
 * Short messages for applet pages; [position] 0 shows it at the top, 1 in the middle, anything
 * else at the usual place near the bottom.
 */
object ToastUtils {
    @JvmStatic
    @JvmOverloads
    fun show(message: String?, position: Int? = null) {
        if (message.isNullOrEmpty()) return
        val toast = Toast.makeText(AppContext.application, message, Toast.LENGTH_SHORT)
        when (position) {
            0 -> toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
            1 -> toast.setGravity(Gravity.CENTER, 0, 0)
        }
        toast.show()
    }
}
