package com.quaralia.valvirio.service.impl

import android.content.Context
import android.content.DialogInterface
import com.quaralia.epointscreenshot.provider.IPermissionUIServiceProvider
import app.popup.DialogUtils

open class WplPermissionUIServiceImpl : IPermissionUIServiceProvider {

    override fun showPermissionDialog(
        context: Context?,
        title: String,
        message: String,
        cancelable: Boolean,
        positive: String,
        positiveClick: DialogInterface.OnClickListener,
        negative: String,
        negativeClick: DialogInterface.OnClickListener
    ) {
        // DialogUtils takes both button labels before both listeners, unlike this method's
        // parameter order.
        // Without a context there is no window to show the dialog in.
        DialogUtils.showDialog(
            context!!,
            title,
            message,
            cancelable,
            positive,
            negative,
            positiveClick,
            negativeClick
        )
    }
}
