package com.quaralia.valvirio.service.impl

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.R
import com.quaralia.valvirio.service.provider.IWplPrivacyServiceProvider
import app.common.AppContext
import app.common.ConfigStore
import app.util2.AppConfigReader
import app.util2.PageJumper
import app.web.privacy.PrivacyDialog
import kotlin.system.exitProcess

open class WplPrivacyServiceImpl : IWplPrivacyServiceProvider {

    override fun isPrivacyAgreed(lifecycleOwner: LifecycleOwner): Boolean {
        // With wpl_privacy_mode off, the hint is shown and true is returned; with it on, nothing
        // is shown and false is returned.
        return if (!AppConfigReader.isFeatureEnabled("wpl_privacy_mode")) {
            showHint(
                PageJumper.getContext(lifecycleOwner), R.string.open_privacy_agreement_hint
            )
            true
        } else {
            false
        }
    }

    override fun showPrivacyDialog(
        supportFragmentManager: FragmentManager,
        result: () -> Unit
    ): Boolean {
        // Always false: no custom dialog is shown and result is never invoked here.
        return false
    }

    override fun checkPrivacy(lifecycleOwner: LifecycleOwner): Boolean {
        return !AppConfigReader.isFeatureEnabled("wpl_privacy_mode")
    }

    override fun isPrivacyRequired(lifecycleOwner: LifecycleOwner): Boolean {
        return if (!AppConfigReader.isFeatureEnabled("wpl_privacy_mode")) {
            showHint(
                PageJumper.getContext(lifecycleOwner), R.string.open_privacy_agreement_hint1
            )
            true
        } else {
            false
        }
    }

    override fun showPrivacyDialogOnce(
        supportFragmentManager: FragmentManager,
        result: () -> Unit
    ): Boolean {
        return if (!AppConfigReader.isFeatureEnabled("wpl_privacy_mode")) {
            // result runs on cancel, or after the user agrees in the follow-up dialog; refusing
            // there ends the process.
            showPrivacyConfirm(object : PrivacyConfirmCallback {
                override fun onServicePrivacy(servicePrivacyUrl: String, servicePrivacyRefuseUrl: String) {
                    showPrivacyDialog(
                        supportFragmentManager,
                        servicePrivacyUrl,
                        servicePrivacyRefuseUrl,
                        result
                    )
                }

                override fun onCancel() {
                    result()
                }
            })
            true
        } else {
            false
        }
    }

    open fun showPrivacyDialog(
        supportFragmentManager: FragmentManager,
        url: String?,
        refuseUrl: String?,
        result: () -> Unit
    ) {
        // TextUtils.equals treats a null url as not matching, so a null url gets the second title.
        val title: String = if (TextUtils.equals(url, "file:///android_asset/service_privacy.html")) {
            AppContext.application.getString(R.string.open_privacy_agreement_hint)
        } else {
            AppContext.application.getString(R.string.open_privacy_agreement_hint1)
        }
        PrivacyDialog(title, url ?: SERVICE_PRIVACY_URL).apply {
            arguments?.putString("privacyRefuseUrl", refuseUrl)
            // Not cancelable, so back or outside taps cannot bypass the agree/refuse choice.
            isCancelable = false
            dismissListener = { isAgreed: Boolean ->
                // 如果用户点击拒绝, 应退出应用
                if (!isAgreed) {
                    // Refusal kills the process, so result is only called after agreement.
                    exitProcess(0)
                }
                ConfigStore.putString(PRIVACY_AGREED_KEY, "1")
                result()
            }
        }.showDialog(supportFragmentManager)
    }

    /** The choice the confirm step makes: the pages to agree to, or nothing left to confirm. */
    interface PrivacyConfirmCallback {
        fun onServicePrivacy(servicePrivacyUrl: String, servicePrivacyRefuseUrl: String)
        fun onCancel()
    }

    /** Once agreed (the same flag WplInitActivity keeps), nothing is asked again. */
    private fun showPrivacyConfirm(callback: PrivacyConfirmCallback) {
        if (TextUtils.equals(ConfigStore.getString(PRIVACY_AGREED_KEY), "1")) {
            callback.onCancel()
        } else {
            callback.onServicePrivacy(SERVICE_PRIVACY_URL, SERVICE_PRIVACY_REFUSE_URL)
        }
    }

    /** Shows the agreement dialog under the given title on the page of [context]. */
    private fun showHint(context: Context, titleRes: Int) {
        val activity = context as? FragmentActivity ?: return
        PrivacyDialog(context.getString(titleRes), SERVICE_PRIVACY_URL)
            .showDialog(activity.supportFragmentManager)
    }

    companion object {
        private const val PRIVACY_AGREED_KEY = "PrivacyisAgree"
        private const val SERVICE_PRIVACY_URL = "file:///android_asset/service_privacy.html"
        private const val SERVICE_PRIVACY_REFUSE_URL = "file:///android_asset/service_privacy_refuse.html"
    }
}
