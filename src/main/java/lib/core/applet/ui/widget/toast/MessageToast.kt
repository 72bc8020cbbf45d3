/*
 * Posts long toasts on the main looper so together they cover the requested time.
 */
package lib.core.applet.ui.widget.toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.common.AppContext

/**
 * 显示 duration 毫秒的提示；长于 Toast.LENGTH_LONG 时重复显示至满时长
 */
object MessageToast {
    private const val LONG_MS = 3500L

    @JvmStatic
    fun show(message: String, duration: Long) {
        val handler = Handler(Looper.getMainLooper())
        var shown = 0L
        // A duration of 8000 posts toasts at 0, 3500 and 7000 ms; zero or negative posts none.
        while (shown < duration) {
            handler.postDelayed({ Toast.makeText(AppContext.application, message, Toast.LENGTH_LONG).show() }, shown)
            shown += LONG_MS
        }
    }
}
