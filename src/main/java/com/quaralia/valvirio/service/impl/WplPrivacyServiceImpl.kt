/*
 * Shows the privacy and service agreements only when the "wpl_privacy_mode" feature is off. In
 * that case the methods open agreement pages or a dialog and return true; with the feature on they
 * return false and show nothing. showPrivacyDialogOnce saves agreement under the ConfigStore key
 * "PrivacyisAgree". The open showPrivacyDialog overload builds the blocking dialog, which either
 * runs the callback or ends the process.
 */
package com.quaralia.valvirio.service.impl

import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.R
import com.quaralia.valvirio.service.provider.IWplPrivacyServiceProvider
import app.common.AppContext
import app.util2.AppConfigReader
import app.common.ConfigStore
import app.web.privacy.PrivacyDialog
import kotlin.system.exitProcess

open class WplPrivacyServiceImpl : IWplPrivacyServiceProvider {

    override fun isPrivacyAgreed(lifecycleOwner: LifecycleOwner): Boolean {
        // Opens the privacy.html agreement page and returns true, on the same flag condition as
        // checkPrivacy.
        return if (!AppConfigReader.isFeatureEnabled("wpl_privacy_mode")) {
            PrivacyDialog.openPage(
                lifecycleOwner, "/frame/pages/agreement/privacy.html"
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
        return false
    }

    override fun checkPrivacy(lifecycleOwner: LifecycleOwner): Boolean {
        // Uses the same condition as the other methods but has no side effect.
        return !AppConfigReader.isFeatureEnabled("wpl_privacy_mode")
    }

    override fun isPrivacyRequired(lifecycleOwner: LifecycleOwner): Boolean {
        // Same flow as isPrivacyAgreed, but it opens service.html instead.
        return if (!AppConfigReader.isFeatureEnabled("wpl_privacy_mode")) {
            PrivacyDialog.openPage(
                lifecycleOwner, "/frame/pages/agreement/service.html"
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
            // result runs at once when agreed before, or after the user agrees in the follow-up dialog; refusing
            // there ends the process.
            if (TextUtils.equals(ConfigStore.getString("PrivacyisAgree"), "1")) {
                result()
            } else {
                showPrivacyDialog(
                    supportFragmentManager,
                    "file:///android_asset/service_privacy.html",
                    "file:///android_asset/service_privacy_refuse.html"
                ) {
                    // The flag is stored before result runs, so later calls take the branch that
                    // runs result at once.
                    ConfigStore.putString("PrivacyisAgree", "1")
                    result()
                }
            }
            // Returns true whether result ran at once or waits on the dialog.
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
        val title: String = if (TextUtils.equals(url, "file:///android_asset/service_privacy.html")) {
            AppContext.application.getString(R.string.open_privacy_agreement_hint)
        } else {
            AppContext.application.getString(R.string.open_privacy_agreement_hint1)
        }
        PrivacyDialog(title, url ?: "file:///android_asset/service_privacy.html").apply {
            // If the dialog has no arguments bundle, the refuse URL is not stored.
            arguments?.putString("privacyRefuseUrl", refuseUrl)
            // Back and outside taps cannot close the dialog, so the user must agree or refuse.
            setCancelable(false)
            dismissListener = { isAgreed: Boolean ->
                // 如果用户点击拒绝, 应退出应用
                if (!isAgreed) {
                    // exitProcess does not return, so result never runs after a refusal.
                    exitProcess(0)
                }
                result()
            }
        }.showDialog(supportFragmentManager)
    }
}
