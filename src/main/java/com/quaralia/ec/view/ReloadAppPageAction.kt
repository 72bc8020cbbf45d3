/*
 * Dialog callback that reloads the fragment's applet page through its view model, then dismisses
 * the dialog. It requires a non-null appId.
 */
package com.quaralia.ec.view

import app.ui.dialog2.MessageDialog

class ReloadAppPageAction(val fragment: ECWebFragment) : (MessageDialog) -> Unit {
    fun reloadAndDismiss(it: MessageDialog) {
        fragment.viewModel.loadApplet(fragment.appId!!, fragment.pageUrl)
        it.dismiss()
    }

    override fun invoke(it: MessageDialog) {
        reloadAndDismiss(it)
    }
}
