package app.popup

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * The app's plain prompt dialogs: a message with one button, a confirmation with two, a list to
 * pick from. Listeners get the dialog and the tapped button or item index; a null listener only
 * dismisses.
 */
object DialogUtils {

    private fun builder(context: Context, title: CharSequence?, message: CharSequence?, cancelable: Boolean) =
        AlertDialog.Builder(context).apply {
            if (!title.isNullOrEmpty()) setTitle(title)
            if (!message.isNullOrEmpty()) setMessage(message)
            setCancelable(cancelable)
        }

    /** A message with a single OK button. */
    @JvmStatic
    fun showMessage(context: Context, message: CharSequence?): AlertDialog =
        builder(context, null, message, true).setPositiveButton(android.R.string.ok, null).show()

    /** Title, message and one OK button that runs [listener]. */
    @JvmStatic
    fun showAlertDialog(
        context: Context, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog = builder(context, title, message, cancelable).setPositiveButton(android.R.string.ok, listener).show()

    /** Two buttons with the given labels: [positive] runs [positiveClick], [negative] runs [negativeClick]. */
    @JvmStatic
    fun showDialog(
        context: Context, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
        positive: CharSequence?, negative: CharSequence?,
        positiveClick: DialogInterface.OnClickListener?, negativeClick: DialogInterface.OnClickListener?
    ): AlertDialog {
        val b = builder(context, title, message, cancelable)
        b.setPositiveButton(positive ?: context.getString(android.R.string.ok), positiveClick)
        if (!negative.isNullOrEmpty()) b.setNegativeButton(negative, negativeClick)
        return b.show()
    }

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
        ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?
    ): AlertDialog = showDialog(
        context, title, message, cancelable,
        context.getString(android.R.string.ok), context.getString(android.R.string.cancel), ok, cancel
    )

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
        ok: DialogInterface.OnClickListener?
    ): AlertDialog = showConfirmDialog(context, title, message, cancelable, ok, null)

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: CharSequence?, message: CharSequence?,
        ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?
    ): AlertDialog = showConfirmDialog(context, title, message, true, ok, cancel)

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: CharSequence?, message: CharSequence?, ok: DialogInterface.OnClickListener?
    ): AlertDialog = showConfirmDialog(context, title, message, true, ok, null)

    @JvmStatic
    fun showConfirmDialog(
        context: Context, message: CharSequence?,
        ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?
    ): AlertDialog = showConfirmDialog(context, null, message, true, ok, cancel)

    /** Asks for a permission: OK leads on (to the settings), cancel gives up. */
    @JvmStatic
    fun showPermissionDialog(
        context: Context, message: CharSequence?,
        ok: DialogInterface.OnClickListener?, cancel: DialogInterface.OnClickListener?
    ): AlertDialog = showConfirmDialog(context, null, message, false, ok, cancel)

    @JvmStatic
    fun showPermissionDialog(
        context: Context, title: CharSequence?, message: CharSequence?, cancelable: Boolean,
        ok: DialogInterface.OnClickListener?
    ): AlertDialog = showConfirmDialog(context, title, message, cancelable, ok, null)

    /** A list of [items]; [listener] gets the tapped index. */
    @JvmStatic
    fun showListDialog(
        context: Context, title: CharSequence?, cancelable: Boolean, items: Array<out CharSequence>,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog = builder(context, title, null, cancelable).setItems(items, listener).show()

    @JvmStatic
    fun showItemsDialog(
        context: Context, items: Array<out CharSequence>, listener: DialogInterface.OnClickListener?
    ): AlertDialog = showListDialog(context, null, true, items, listener)
}
