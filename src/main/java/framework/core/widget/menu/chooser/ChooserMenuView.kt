package framework.core.widget.menu.chooser

import android.app.Activity
import android.app.AlertDialog

/**
 * A bottom menu of choices: the picked item's index goes to the item listener; closing it without
 * a pick reports canceled = true to the dismiss listener.
 */
class ChooserMenuView(private val activity: Activity) {

    private var items: Array<String> = emptyArray()
    private var onItemClick: ((Int, String) -> Unit)? = null
    private var onDismiss: ((Boolean) -> Unit)? = null
    private var dialog: AlertDialog? = null

    fun setItems(items: Array<String>) {
        this.items = items
    }

    fun setOnItemClickListener(listener: (Int, String) -> Unit) {
        onItemClick = listener
    }

    fun setOnDismissListener(listener: (Boolean) -> Unit) {
        onDismiss = listener
    }

    fun show() {
        var picked = false
        dialog = AlertDialog.Builder(activity)
            .setItems(items) { _, which ->
                picked = true
                onItemClick?.invoke(which, items[which])
            }
            .setOnDismissListener { onDismiss?.invoke(!picked) }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
