/*
 * Declares a service for showing a permission dialog with a title, a message, a cancelable flag
 * and two labelled buttons.
 */
package com.quaralia.epointscreenshot.provider

import android.content.Context
import android.content.DialogInterface

import common.core.service.api.provider.base.IServiceProvider

interface IPermissionUIServiceProvider : IServiceProvider {
    /**
     * Each button label is paired with the listener for that button.
     */
    fun showPermissionDialog(
        context: Context?,
        title: String,
        message: String,
        cancelable: Boolean,
        positiveButtonText: String,
        positiveButtonOnClickListener: DialogInterface.OnClickListener,
        negativeButtonText: String,
        negativeButtonOnClickListener: DialogInterface.OnClickListener
    )
}
