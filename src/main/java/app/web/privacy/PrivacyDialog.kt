/*
 * Shows the privacy policy in a WebView inside a dialog and reports through dismissListener
 * whether the user agreed. Title and policy URL travel in the fragment arguments set by the
 * secondary constructors and are read back in onCreateView, so they come back after the fragment
 * is re-created. onViewCreated then loads the page, and bindListeners wires the buttons. Refusing
 * takes two clicks: the first loads the refuse page and relabels both buttons, and the second
 * dismisses with agreed false. The companion builds agreement page URLs from the platform REST
 * base and opens them as plain pages.
 */
package app.web.privacy

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import app.util2.LocaleManager
import app.common.AppContext
import app.common.device.DensityUtil
import framework.mobile.ui.view.popup.BaseDialogFragment
import app.ui.binding.PrivacyDialogBinding
import app.util2.PageJumper
import app.valvirio.auth.AppUrls
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.service.provider.IWplPrivacyServiceProvider
import service.locator.ServiceLocator

/**
 * 隐私政策确认弹框
 */
open class PrivacyDialog() : BaseDialogFragment() {

    private var binding: PrivacyDialogBinding? = null

    var dismissListener: ((Boolean) -> Unit)? = null

    private var privacyUrl = "file:///android_asset/service_privacy.html"

    private var privacyRefuseUrl = "file:///android_asset/service_privacy_refuse.html"

    private var title: String = ""

    private var refuseFirst = true

    /**
     * The same bundle is shared by both constructors; the two-argument one calls the one-argument
     * one first, so title and privacyUrl end up in one arguments bundle.
     */
    private val argsBundle = Bundle()

    /**
     * 用户在隐私弹框中是否同意隐私政策
     */
    private var agreed: Boolean = false

    constructor(title: String) : this() {
        argsBundle.putString("title", title)
        arguments = argsBundle
    }

    constructor(title: String, privacyUrl: String) : this(title) {
        argsBundle.putString("privacyUrl", privacyUrl)
        arguments = argsBundle
    }

    companion object {
        val commonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)

        private val privacyServiceProvider =
            ServiceLocator.getService(IWplPrivacyServiceProvider::class.java)

        fun openPage(lifecycleOwner: LifecycleOwner, path: String) {
            // The "/rest/mobile/" segment of the REST base is swapped for the page path, so a base
            // ending in /rest/mobile/ ends in the agreement page path instead, and then the app
            // key and cached language are appended as query parameters.
            var url = AppUrls.getPlatformRestUrl().replace("/rest/mobile/", path, false)
            url += "?appguid=${commonInfoProvider.appKey}"
            url += "&languagetype=${LocaleManager.getCachedLanguage()}"
            PageJumper.openPlainPage(lifecycleOwner, url)
        }

        @JvmStatic
        fun showPrivacy(lifecycleOwner: LifecycleOwner) {
            // The privacy page opens only while the user has not yet agreed.
            val isPrivacyAgree = privacyServiceProvider.isPrivacyAgreed(lifecycleOwner)
            if (!isPrivacyAgree) {
                openPage(lifecycleOwner, "/frame/pages/agreement/privacy.html")
            }
        }

        @JvmStatic
        fun showService(lifecycleOwner: LifecycleOwner) {
            // The service page opens only when privacy confirmation is not required.
            val isPrivacyRequire = privacyServiceProvider.isPrivacyRequired(lifecycleOwner)
            if (!isPrivacyRequire) {
                openPage(lifecycleOwner, "/frame/pages/agreement/service.html")
            }
        }
    }


    open fun showDialog(fragmentManager: FragmentManager?) {
        // Showing after the state is saved would commit a fragment transaction too late, so in
        // that case, or with no manager, the dialog is simply not shown.
        if (fragmentManager != null && !fragmentManager.isStateSaved) {
            show(fragmentManager, "privacy_dialog")
        }
    }

    override fun initSize() {
        val percent =
            AppContext.application.resources.getString(R.string.wpl_privacy_dialog_height)
                .toFloatOrNull() ?: 0.6f
        // A resource value that isn't a number falls back to 0.6, and so does any value outside
        // the open range 0 to 1; for example, "0.7" gives 70% of screen height and "1.2" gives
        // 60%.
        dialogHeight =
            AppContext.application.resources.displayMetrics.heightPixels * if (percent <= 0 || percent >= 1) 0.6f else percent
        dialogWidth = AppContext.application.resources.displayMetrics.widthPixels * 0.8f
    }

    override fun onViewCreated(rootView: View) {
        /**
         * 弹窗界面调整页面位置 并且设置弹出动画
         */
        dialog?.window?.let { window ->
            val params = window.attributes
            params.y = DensityUtil.dpToPx(-50f)
            params.windowAnimations = R.style.Animation_AppCompat_Dialog
            window.attributes = params
        }

        binding?.let {
            // An empty title falls back to the default hint text.
            it.title.text = if (TextUtils.isEmpty(title)) getString(R.string.open_privacy_agreement_hint) else title
            it.webView.settings.javaScriptEnabled = true
            it.webView.loadUrl("$privacyUrl?language=" + LocaleManager.getCachedLanguage())
            it.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET)
            it.webView.isHorizontalScrollBarEnabled = false
            it.webView.isVerticalScrollBarEnabled = true
            it.webView.setBackgroundColor(Color.TRANSPARENT)

        }
        bindListeners()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PrivacyDialogBinding.inflate(inflater, container, false)
        // Values are read from the arguments here rather than kept from the constructor, because
        // after re-creation only the arguments survive; missing keys fall back to the bundled
        // asset pages.
        title = arguments?.getString("title") ?: getString(R.string.open_privacy_agreement_hint)
        privacyUrl = arguments?.getString("privacyUrl")
            ?: "file:///android_asset/service_privacy.html"
        privacyRefuseUrl = arguments?.getString("privacyRefuseUrl")
            ?: "file:///android_asset/service_privacy_refuse.html"

        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs on every dismiss, including back press or tapping outside, and reports false
        // unless onAgreed ran first.
        dismissListener?.invoke(agreed)
    }

    open fun onAgreed() {
        // The flag is set before dismiss so that onDismiss reports true.
        agreed = true
        dismiss()
    }

    open fun onRefuseClicked() {
        // The first refusal only switches content and labels; a second click actually dismisses.
        if (refuseFirst) {
            refuseFirst = false
            binding?.webView?.loadUrl("$privacyRefuseUrl?language=" + LocaleManager.getCachedLanguage())
            binding?.refuseButton?.text = getString(R.string.open_bt_privacy_no_agreement_exit)
            binding?.agreeButton?.text = getString(R.string.open_bt_privacy_no_agreement_1)
        } else {
            agreed = false
            dismiss()
        }
    }

    open fun bindListeners() {
        binding?.refuseButton?.setOnClickListener {
            onRefuseClicked()
        }

        binding?.agreeButton?.setOnClickListener {
            onAgreed()
        }

        binding?.webView?.webViewClient = object : WebViewClient() {
            // The two asset links map to the remote service and privacy pages, and any other link
            // opens as a plain page; returning true keeps the dialog's WebView on the policy text.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                when (url) {
                    "file:///android_asset/service" -> openPage(
                        this@PrivacyDialog, "/frame/pages/agreement/service.html"
                    )

                    "file:///android_asset/privacy" -> openPage(
                        this@PrivacyDialog, "/frame/pages/agreement/privacy.html"
                    )

                    else -> PageJumper.openPlainPage(this@PrivacyDialog, url)
                }
                return true
            }
        }
    }


}
