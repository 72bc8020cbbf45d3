/*
 * Every entry point goes through show, which drops empty messages and creates the toast on the
 * main thread. It shows the toast directly when called there, and otherwise posts it to a handler
 * on the main looper.
 */
package platform.core.base.common.ui

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import app.common.AppContext

/**
 * Short toasts on the application context, shown on the main thread whatever thread asks. An
 * empty message shows nothing.
 */
object ToastUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(message: String?) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.application, message, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(AppContext.application, message, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * showToast, showMessage, showError and e are the same call under other names; none of them
     * changes how the toast looks.
     */
    @JvmStatic
    fun showToast(message: String?) = show(message)

    @JvmStatic
    fun showMessage(message: String?) = show(message)

    @JvmStatic
    fun showError(message: String?) = show(message)

    @JvmStatic
    fun e(message: String?) = show(message)
}
