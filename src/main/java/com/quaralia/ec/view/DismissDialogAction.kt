/*
 * Stateless dialog callback that only dismisses the dialog it receives.
 */
package com.quaralia.ec.view

import app.ui.dialog2.MessageDialog

object DismissDialogAction : (MessageDialog) -> Unit {
    fun dismissDialog(it: MessageDialog) {
        it.dismiss()
    }
    override fun invoke(it: MessageDialog) {
        dismissDialog(it)
    }
}
