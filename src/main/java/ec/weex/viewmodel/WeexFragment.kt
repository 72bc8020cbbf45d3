/*
 * Hosts a weex page in a fragment, reading the app id, page url, asset path and entry route from
 * its arguments. A page url containing ".js" is rendered straight away; otherwise the view model
 * loads the applet, and launchWeexPage renders the url that the view model publishes. initView
 * builds the error view and a WeexEventHandler, and the handler is bound once the card view
 * reports its message center ready. Retrying from the error view, or a page reload event, runs
 * initData again. Network change callbacks are added under this fragment's toString() key and
 * removed in onDestroy.
 */
package ec.weex.viewmodel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.applet.TemplateParamsRegistrar
import app.applet.WebAppManager
import app.service.ServiceLocator
import app.ui.base.BaseViewModelFragment
import app.ui.loading.LoadingViewModel
import app.frame.page.web.settings.PageSettings
import app.ui.state.ViewState
import app.core.base.web.chrome.state.ErrorStateView
import com.quaralia.base.mvvm.view.FragmentViewBindingProperty
import com.quaralia.ec.R
import com.quaralia.ec.databinding.EcFragmentWeexBinding
import com.quaralia.ec.serviceprovider.IECMultiStateServiceProvider
import com.quaralia.ec.ui.widget.multistate.ECErrorLayout
import com.quaralia.ec.view.ECWebActivity
import log.core.LogFormatter
import log.core.defaultLogTag
import timber.log.Timber

open class WeexFragment : BaseViewModelFragment(), TemplateParamsRegistrar {

    companion object {
        fun newInstance(bundle: Bundle?) = WeexFragment().apply {
            arguments = bundle
        }
    }

    var appId: String? = null
        private set
    var pageUrl: String? = null
        protected set
    protected var assetPath: String? = null
    protected var entryRouterPath: String? = null
    /**
     * Assigned from outside. innerObserveViewState hands its current value to the view model as
     * urlMapper.
     */
    override var registerTemplateParamsFun: ((String) -> String)? = null
    private var messageHandler: WeexEventHandler? = null

    /**
     * Assigned in initView, so it must not be read before then.
     */
    lateinit var multiStateErrorLayout: ErrorStateView

    override fun beforeInit() {
        appId = arguments?.getString("appId")
        // Strips every U+FEFF character from the url.
        pageUrl = arguments?.getString("pageUrl")?.replace("\uFEFF", "")
        assetPath = arguments?.getString("assetPath")
        entryRouterPath = arguments?.getString("entryRouterPath")
        if (appId.isNullOrEmpty() && !pageUrl.isNullOrEmpty()) Uri.parse(pageUrl).let { uri ->
            if (uri.scheme == "h5" && !uri.host.isNullOrEmpty()) {
                // derive the appId from an h5 page url
                appId = "${uri.host!!.substringBeforeLast(".")}${"" + if (pageUrl?.contains(".weex") == true) ".weex" else ""}${if (pageUrl?.contains(".local") == true) ".local" else ""}"
            }
        }
        Timber.tag(defaultLogTag()).d(LogFormatter.format("call??"))
        super.beforeInit()
    }

    override fun initData() {
        // Direct rendering bypasses the view model, so the view state is set to CONTENT here by
        // hand.
        if (pageUrl?.contains(".js") == true) { // a .js page url is loaded directly
            Timber.tag("EC_Weex")
                .i(LogFormatter.format("straight launching $pageUrl"))
            val options: LinkedHashMap<String, Any> = buildEnvParams() // 需要定制化的参数
            viewModel.viewStateLiveData.value = ViewState.CONTENT
            arguments?.getString("originPageUrl")?.run {
                options["originPageUrl"] = this
            }
            binding.wxCardView.renderByUrl(
                url = pageUrl!!,
                options = options
            )
        } else {
            Timber.tag("EC_Weex")
                .i(LogFormatter.format("launching with appId: $appId"))
            // Load failures arrive on errorLiveData and are passed to showLoadError.
            viewModel.loadApplet(appId, pageUrl, assetPath)
        }
        // Runs on every initData call, including retries and page reload events.
        registerNetChangeReceiver()
    }

    override fun initView() {
        binding.wxCardView.bindLifecycle(this)
        // The card view is given an appId and page url only when the appId is non-empty;
        // launchWeexPage repeats this step.
        appId?.takeIf {
            it.isNotEmpty()
        }?.run {
            binding.wxCardView.setAppId(appId)
            binding.wxCardView.pageUrl = pageUrl
        }
        messageHandler = WeexEventHandler(this)
        binding.wxCardView.initMessageCenterLiveData.observe(this) { result -> onMessageCenterReady(result) }
        // Uses the service provider's layout when a provider is found, enables it for this page
        // url and returns a non-null layout. Otherwise the default error layout with the grey logo
        // is used.
        multiStateErrorLayout = multiStateServiceProvider?.takeIf {
            it.enableCustomErrorLayout(pageUrl)
        }?.run {
            multiStateServiceProvider?.provideCustomErrorLayout(requireContext())
        } ?: ECErrorLayout(requireContext()).apply {
            ivIcon.setImageResource(R.drawable.ec_logo_grey)
        }
        multiStateErrorLayout.setRetryListener {
            initData()
        }
        (multiStateErrorLayout as? View)?.run {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            rootBinding.multiStateView.addStateView(ViewState.UNKNOWN_ERROR, this)
        }
    }

    override fun innerObserveViewState(loadingViewModel: LoadingViewModel) {
        super.innerObserveViewState(loadingViewModel)
        (loadingViewModel as? WeexViewModel)?.run {
            urlMapper = registerTemplateParamsFun
        }
    }

    /**
     * Chooses lazy loading by the value of WebAppManager.getTimeoutMs: 10001 is always lazy, 10002
     * never is, and any other value is lazy only when the host activity is not an ECWebActivity.
     */
    override fun isLazyLoad(): Boolean {
        return when (
            WebAppManager.getTimeoutMs()
        ) {
            10000 -> {
                activity !is ECWebActivity
            }
            10001 -> {
                true
            }
            10002 -> {
                false
            }
            else -> {
                activity !is ECWebActivity
            }
        }
    }

    override fun observeData() {
        viewModel.urlLiveData.observe(this) { url -> launchWeexPage(url) }
    }

    /**
     * Initialised at construction, so it is ready before initView reads it; null when no provider
     * is found.
     */
    private val multiStateServiceProvider: IECMultiStateServiceProvider? =
        ServiceLocator.loadService(IECMultiStateServiceProvider::class.java)

    override fun observeViewState() {
        super.observeViewState()
        viewModel.errorLiveData.observe(this) { showLoadError(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        messageHandler?.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same toString() key as registerNetChangeReceiver, so the callback added there
        // is dropped.
        WebAppManager.removeCallback(toString())
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(false, false)
    }

    open fun registerNetChangeReceiver() {
        WebAppManager.addCallback(toString()) {
            binding.wxCardView.notifyNetChanged(it)
        }
    }

    open fun buildEnvParams(): LinkedHashMap<String, Any> {
        val options = LinkedHashMap<String, Any>()
        entryRouterPath?.run {
            // An entryRouterPath of "home" gives {env={entry_router_path=home}}; with no path the
            // map stays empty.
            options["env"] = hashMapOf<String, Any>("entry_router_path" to this)
        }
        return options
    }

    private fun onMessageCenterReady(isReady: Boolean) {
        // A false result or a missing API package leaves the handler unbound, so no page events
        // are observed.
        if (isReady) binding.wxCardView.messageCenter?.apiWrapperPackage?.run {
            messageHandler?.bindWrapperPackage(this)
            messageHandler?.registerEventListeners()
        }
    }

    private fun launchWeexPage(url: String) {
        val options: LinkedHashMap<String, Any> = buildEnvParams() // 需要定制化的参数
        Timber.tag("EC_Weex")
            .i(LogFormatter.format("try launching: $url, extraOptions: $options"))
        viewModel.viewStateLiveData.value = ViewState.CONTENT
        appId?.takeIf {
            it.isNotEmpty()
        }?.run {
            binding.wxCardView.setAppId(appId)
            binding.wxCardView.pageUrl = pageUrl
        }
        // originPageUrl from the arguments is added to the render options when present.
        arguments?.getString("originPageUrl")?.run {
            options["originPageUrl"] = this
        }
        binding.wxCardView.renderByUrl(
            url = url,
            options = options
        )
    }

    private fun showLoadError(error: Exception) {
        // Only updates the message text; no view state is set here.
        multiStateErrorLayout.setDesc(error.message)
    }

    // inflates the weex layout and adds it to the root container
    val binding by FragmentViewBindingProperty { fragment: Fragment ->
        EcFragmentWeexBinding.inflate(
            LayoutInflater.from(fragment.context)
        ).also { rootBinding.contentContainer.addView(it.root) }
    }

    val viewModel by generateViewModel { WeexViewModel::class.java }

}
