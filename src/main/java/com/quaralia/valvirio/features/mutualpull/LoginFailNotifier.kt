/*
 * A single shared function object that shows the fixed login-failure toast when it receives a
 * non-empty message; the message text itself is never shown.
 */
package com.quaralia.valvirio.features.mutualpull

import android.text.TextUtils
import app.common.AppContext
import platform.core.base.common.ui.ToastUtil
import com.quaralia.app.R

object LoginFailNotifier : (String) -> Unit {
    override fun invoke(message: String) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(
                AppContext.application.getString(
                    R.string.login_fail
                )
            )
        }
    }
}
