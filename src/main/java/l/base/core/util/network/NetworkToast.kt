package l.base.core.util.network

import android.content.Context
import android.widget.Toast

/**
 * The no-network toast: one at a time, a new one replacing the one still showing.
 */
object NetworkToast {
    private var toast: Toast? = null

    @JvmStatic
    fun show(context: Context, message: String) {
        toast?.cancel()
        toast = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).also { it.show() }
    }
}
