package lib.ui.widget.dialog.alert.check

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox

/**
 * 带一个勾选框（如“不再提示”）的提示框
 */
class CheckBoxDialog(context: Context) {
    private val checkBox = CheckBox(context)
    private val builder = AlertDialog.Builder(context).setView(checkBox)

    fun setCheckBoxText(text: CharSequence?) {
        checkBox.text = text
    }

    fun setMessage(message: CharSequence?) {
        builder.setMessage(message)
    }

    fun setCancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) {
        builder.setPositiveButton(text, listener)
    }

    fun isChecked() = checkBox.isChecked

    fun show() {
        builder.show()
    }
}
