/*
 * A router function at /func/auth that starts a scheme-based login through AuthManager with the
 * app key string resource. It shows the returned auth code and error message in a toast.
 */
package app.route

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.common.AppContext
import platform.core.base.common.ui.ToastUtil
import app.valvirio.auth.AuthManager
import com.quaralia.app.R
import com.quaralia.pagerouter.annotation.Func
import com.quaralia.pagerouter.annotation.bean.AbsMate
import com.quaralia.pagerouter.core.template.IFunc

@Func(path = "/func/auth")
open class AuthFunc : IFunc {
    override fun invoke(target: Any?, mate: AbsMate, extras: Bundle) {
        var context: Context? = null
        // A Context target is used as is, and a Fragment supplies its own context. Any other
        // target leaves context null, and null is passed on to the login call unchanged.
        when (target) {
            is Context -> {
                context = target
            }
            is Fragment -> {
                context = target.context
            }
            is Activity -> {
                context = target.baseContext
            }
        }

        val app: Application = AppContext.application
        AuthManager.loginWithScheme(
            context,
            app.getString(R.string.app_key)
        ) {
            ToastUtil.e("authcode:" + it.authCode + "msg:" + it.errorMsg)
        }
    }
}
