/*
 * Hosts a web page or applet in a fragment. beforeInit resolves appId, pageUrl and assetPath from
 * the arguments and registers the page APIs. initView places a WebView, reused from a floating
 * entry or taken from WebViewPool. initData either loads a URL directly or asks AppletWebViewModel
 * to load an applet, whose launch URL comes back through launchUrlLiveData. View-model LiveData
 * drive the loading and error views, window styling and toolbar menus, while lifecycle callbacks,
 * back presses, network changes and activity results reach the page as named events through
 * ApiEventDelegator. initData uses wvContainer, so it needs initView to have run first.
 */
package com.quaralia.ec.view

import timber.log.Timber
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.common.AppContext
import platform.core.base.common.ui.ToastUtil
import app.common.device.DeviceInfo
import app.applet.AppletHost
import app.applet.AppletLauncher
import app.applet.TemplateParamsRegistrar
import app.applet.WebAppManager
import app.core.ec.databinding.ECWebBinding
import app.api.registry.ApiRegistry
import app.webview.WebViewPool
import app.core.ec.floating.ECFloatingHelper
import app.floating.FloatingManager
import app.service.ServiceLocator
import app.storage.StoragePaths
import app.core.ec.theme.NavColorResolver
import app.web.chrome2.ECWebChromeClient
import app.web.chrome2.WebHistoryClient
import app.ui.dialog2.DialogFactory
import app.ui.dialog2.MessageDialog
import app.core.base.web.chrome.state.ErrorStateView
import app.core.base.web.chrome.state.LoadingStateView
import app.web.chrome2.model.ToolItem
import app.core.bridge.ui.widget.toast.ToastUtils
import app.remind.ApiEventDelegator
import app.remind.AppletWebViewModel
import app.remind.RemindManager
import app.remind.MediaState
import app.remind.WebPageStyler
import app.applet.info.AboutAppletFragment
import app.ec.settings.applet.AppletSettingFragment
import toolbar.ToolbarPopupText
import log.core.LogFormatter
import app.ui.base.BaseViewModelFragment
import app.frame.page.web.settings.PageSettings
import app.ui.state.LoadState
import app.ui.state.ViewState
import app.ui.loading.LoadingViewModel
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.ECWebView
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECApiServiceProvider
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import com.quaralia.ec.serviceprovider.IECMoreToolsServiceProvider
import com.quaralia.ec.serviceprovider.IECMultiStateServiceProvider
import com.quaralia.ec.serviceprovider.IECWebFragmentServiceProvider
import com.quaralia.ec.ui.widget.multistate.ECErrorLayout
import com.quaralia.ec.ui.widget.multistate.ECLoadingLayout
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.ui.widget.search.ECToolbarSearchView
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * h5访问界面
 */
open class ECWebFragment : BaseViewModelFragment(), AppletHost, TemplateParamsRegistrar {
    /**
     * Its launchUrlLiveData, viewStateLiveData, configLiveData and detail LiveData are observed in
     * observeData and observeViewState; the detail values also feed the menus and the floating
     * extras.
     */
    val viewModel: AppletWebViewModel by generateViewModel { AppletWebViewModel::class.java }
    /**
     * Assigned in initView; onDestroy, onResume and webBack check isInitialized before touching
     * it.
     */
    lateinit var wvContainer: ECWebView

    /**
     * Both state views are assigned in initMultiStateView: either provider-supplied views or the
     * default ECErrorLayout and ECLoadingLayout.
     */
    lateinit var multiStateErrorLayout: ErrorStateView
    lateinit var multiStateLoadingLayout: LoadingStateView
    lateinit var binding: ECWebBinding
    lateinit var webChromeClient: ECWebChromeClient
    lateinit var webViewClient: WebHistoryClient
    /**
     * Released in onDestroy when set.
     */
    var searchView: ECToolbarSearchView? = null
    var toolbarProgress: ProgressBar? = null
    /**
     * Each provider is loaded once, when the fragment is constructed, and may be null; every use
     * goes through a safe call, and the fragment falls back to its own default behaviour when a
     * provider is absent or returns null.
     */
    val fragmentServiceProvider: IECWebFragmentServiceProvider? =
        ServiceLocator.loadService(IECWebFragmentServiceProvider::class.java)
    val apiServiceProvider: IECApiServiceProvider? =
        ServiceLocator.loadService(IECApiServiceProvider::class.java)
    val authorityServiceProvider: IECAuthorityServiceProvider? =
        ServiceLocator.loadService(IECAuthorityServiceProvider::class.java)
    val moreToolsServiceProvider: IECMoreToolsServiceProvider? =
        ServiceLocator.loadService(IECMoreToolsServiceProvider::class.java)
    val multiStateServiceProvider: IECMultiStateServiceProvider? =
        ServiceLocator.loadService(IECMultiStateServiceProvider::class.java)
    private val localUrlMatchRegex = Regex("h5://(.*?)\\.local.*")
    private val localUrlFindRegex = Regex("h5://(.*)\\.local")
    /**
     * Cleared by the first floating reattach, in initData or observeData, so only the first launch
     * can skip loading.
     */
    private var isFirstLoad = true
    /**
     * Created on first use; started by loadUrl only when the host is not ECWebActivity, and
     * cancelled in onDestroy.
     */
    val renderTimer: CountDownTimer by lazy { RenderTimeoutTimer(this) }
    /**
     * Reads pageUrl, so it must run after beforeInit has set it; initView calls it before the web
     * clients are created.
     */
    private fun initMultiStateView() {
        // The custom loading layout is used only when the provider enables it for this pageUrl and
        // also returns a non-null view; otherwise the default layout is built.
        multiStateLoadingLayout =
            if (multiStateServiceProvider?.enableCustomLoadingLayout(pageUrl) == true)
                multiStateServiceProvider.provideCustomLoadingLayout(requireContext()) ?: ECLoadingLayout(requireContext())
            else
                ECLoadingLayout(requireContext())

        // The same rule as the loading layout, except that the default error layout also gets the
        // grey logo icon.
        multiStateErrorLayout =
            if (multiStateServiceProvider?.enableCustomErrorLayout(pageUrl) == true) multiStateServiceProvider.provideCustomErrorLayout(
                requireContext()
            ) ?: ECErrorLayout(requireContext()).apply {
                ivIcon.setImageResource(R.drawable.ec_logo_grey)
            }
            else ECErrorLayout(requireContext()).apply {
                ivIcon.setImageResource(R.drawable.ec_logo_grey)
            }

        // A retry resets the reported progress to 0 and reruns the whole initData decision.
        multiStateErrorLayout.setRetryListener {
            viewModel.progressLiveData.value = 0f
            initData()
        }
        // A provider-supplied error or loading layout that is not a View still receives the calls
        // below, but is not registered with multiStateView.
        if (multiStateErrorLayout is View) {
            (multiStateErrorLayout as View).layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            )
            rootBinding.multiStateView.setStateView(
                ViewState.UNKNOWN_ERROR,
                multiStateErrorLayout as View
            )
        }
        if (multiStateLoadingLayout is View) {
            (multiStateLoadingLayout as View).layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            )
            rootBinding.multiStateView.setStateView(
                ViewState.LOADING,
                multiStateLoadingLayout as View
            )
        }
    }

    /**
     * True only when appId is non-empty, FloatingManager has an entry for it, and that entry's
     * pageUrl equals this pageUrl; two null URLs count as equal.
     */
    private fun isFromFloating(): Boolean = run {
        if (appId.isNullOrEmpty()) return@run false
        if (FloatingManager.applets[appId] == null) {
            return@run false
        }
        else {
            return@run FloatingManager.applets[appId]?.pageUrl == pageUrl
        }
    }

    /**
     * Handles each launch URL from the view model. Every configured page whose path ends the URL,
     * or appears followed by "?", applies its window config. For example, path "pages/home"
     * matches both ".../pages/home" and ".../pages/home?x=1". When several pages match, each one
     * is applied in list order.
     */
    private fun observeData(url: String) {
        (viewModel.configLiveData.value)?.let {
            it.pages?.forEach { page ->
                if (!page.path.isNullOrEmpty()) {
                    if (url.endsWith(page.path!!) || url.contains("${page.path!!}?")) {
                        WebPageStyler.applyWindowConfig(this@ECWebFragment, page.window)
                    }
                }
            }
        }
        // On the first launch from a floating entry, the reused WebView already shows this URL, so
        // reloading is skipped once; later launch URLs load normally.
        if (isFirstLoad && isFromFloating() && url == wvContainer.url) {
            isFirstLoad = false
            return
        }
        loadUrl(url)
    }

    private fun observeViewState(config: ECConfigBean) {
        if (!containsForceUrlConfig || pageUrl?.startsWith("file://") == true) {
            WebPageStyler.applyWindowConfig(this, config.window)
        }
    }

    /**
     * Opens AboutAppletFragment with the applet detail serialized to JSON, plus pageUrl. It does
     * nothing without an appId and detail, or when the host activity is not ECWebActivity.
     */
    private fun showAppletAbout(view: View) {
        if (!appId.isNullOrEmpty() && viewModel.appletDetailLiveData.value != null) {
            if (activity is ECWebActivity) {
                val activity = (activity as ECWebActivity)
                val bundle = Bundle().also {
                    it.putString("detail", Gson().toJson(viewModel.appletDetailLiveData.value))
                    it.putString("pageUrl", pageUrl)
                }
                activity.push(
                    fragment = AboutAppletFragment.newInstance(bundle)
                )
            }
        }
    }

    /**
     * The h5 variant of showAppletAbout, serializing h5DetailLiveData instead of the applet
     * detail.
     */
    private fun showH5About(view: View) {
        if (!appId.isNullOrEmpty() && viewModel.h5DetailLiveData.value != null) {
            if (activity is ECWebActivity) {
                val activity = (activity as ECWebActivity)
                val bundle = Bundle().also {
                    it.putString("detail", Gson().toJson(viewModel.h5DetailLiveData.value))
                    it.putString("pageUrl", pageUrl)
                }
                activity.push(
                    fragment = AboutAppletFragment.newInstance(bundle)
                )
            }
        }
    }

    private fun withExtraParamsSuffix(url: String): String {
        val stringBuilder = StringBuilder()
        // Calls marked fromPageApi keep their URL untouched.
        if (arguments?.get("fromPageApi") == true) {
            return url
        }
        arguments?.keySet()?.forEach {
            if (it != "appId" && it != "pageUrl" && it != "callbackFunc" && it != "callbackIframeUUid" && it != assetPath) {
                if (stringBuilder.isEmpty()) {
                    stringBuilder.append(if (url.contains("?")) "&" else "?")
                } else {
                    stringBuilder.append("&")
                }
                stringBuilder.append("$it=")
                stringBuilder.append(arguments?.get(it))
            }
        }
        return url + stringBuilder.toString()
    }

    /**
     * Read from the "applicationguid" argument; here it only ends up in log tags, through
     * withH5AppguidSuffix.
     */
    var h5appguid: String? = null
    /**
     * Built by initWrapperPackages, bound to the WebView in initView, and reset in onDestroy.
     */
    var wrapperPackage: ApiRegistry? = null
    override var assetPath: String? = null


    override var pageUrl: String? = null

    var apiEventDelegator: ApiEventDelegator? = null

    var appId: String? = null
    private fun withH5AppguidSuffix(url: String) = if (h5appguid.isNullOrEmpty()) url else
        if (url.contains("?")) "$url&_h5appguid_=$h5appguid" else "$url?_h5appguid_=$h5appguid"

    /**
     * Set by initData, from applyUrlConfig's result or when a pageStyle argument is handled;
     * observeViewState reads it to decide whether the applet window config may override.
     */
    var containsForceUrlConfig = false

    fun addFloating(appId: String?, pageUrl: String?, iconUrl: String?, detail: ECAppletDetailEntity?) {
        lifecycleScope.launch {
            ECFloatingHelper.addFloating(requireContext(), iconUrl, this@ECWebFragment, appId, pageUrl, detail)
        }
    }

    /**
     * Resolves the page identity before the base class initializes. The API registry is then built
     * from the resolved appId, and the view model parses the URL config that initData and initView
     * read later.
     */
    override fun beforeInit() {
        appId = arguments?.getString("appId")
        // Any U+FEFF byte order mark characters are stripped from the URL.
        pageUrl = arguments?.getString("pageUrl")?.replace("\uFEFF", "")
        assetPath = arguments?.getString("assetPath")
        h5appguid = arguments?.getString("applicationguid")

        //普通app需要根据url反查
        if (appId.isNullOrEmpty() && pageUrl?.startsWith("file://") == true && pageUrl?.startsWith("file://android_asset") != true
            && pageUrl?.endsWith(".html?") != true)
            appId = pageUrl?.substringAfter(StoragePaths.appsDir)?.substringBefore("/")
        if (appId.isNullOrEmpty() && pageUrl.isNullOrEmpty().not()) {
            if (Uri.parse(pageUrl).scheme == "h5" && Uri.parse(pageUrl).host.isNullOrEmpty()
                .not()
            )
                appId = Uri.parse(pageUrl).host!!.substringBeforeLast(".")
        }
        if (appId == "file:") appId = null
        // Runs after appId is final, because the provider's extra API configs are chosen by appId.
        initWrapperPackages()
        // Must exist before either menu is shown, since both read the active reminds from it.
        remindDelegator = RemindManager(this)
        super.beforeInit()
        binding = ECWebBinding.inflate(LayoutInflater.from(context))
        rootBinding.contentContainer.addView(binding.root)
        // Produces currentUrlConfig, which initData and initView read for the title, page style
        // and nav bar colour.
        viewModel.parseUrlConfig(pageUrl, arguments, null)
    }

    /**
     * Loads another applet into this same fragment through the view model.
     */
    override fun forceLaunch(appid: String, pageUrl: String) {
        viewModel.loadApplet(appid, pageUrl)
    }

    override fun generateToolbar() {
        rootBinding.toolbarContainer.addView(toolbarBinding.root)
        toolbarHelper = ToolbarPopupText(toolbarBinding, pageSettingsBean)
    }

    /**
     * Set by the restart menu item when a floating entry takes over this WebView. onDestroy then
     * neither releases the WebView nor rewrites the floating entry, and clears the flag.
     */
    var callRestart = false
    /**
     * Chooses how to load. With neither appId nor URL, it shows an empty page. On the first
     * floating launch it reattaches without loading. Without a URL, or for an h5 URL, it loads the
     * applet through the view model. Any other URL is loaded directly. It runs again on retry,
     * pull-to-refresh and "reenter", and each run repeats the name, pageStyle, back-button and
     * network-callback steps below.
     */
    override fun initData() {
        containsForceUrlConfig = WebPageStyler.applyUrlConfig(
            this,
            viewModel.currentUrlConfig
        )
        // A local h5 URL with no explicit assetPath gets one derived from the URL; if find yields
        // no groups, only a log line is written and assetPath stays empty.
        if (assetPath.isNullOrEmpty()
            && pageUrl != null && localUrlMatchRegex.containsMatchIn(pageUrl!!)
        ) {
            val matchString = localUrlFindRegex.find(pageUrl!!)?.groupValues
            if (matchString.isNullOrEmpty()){
                Timber.tag("EC").i(LogFormatter.format("with local but empty group values >> $pageUrl"))
            }
            else {
                assetPath = "inner_ecode/" + matchString[0].replace("h5://", "")
                    .replace(".local", "")
            }
        } else if (assetPath.isNullOrEmpty() && !appId.isNullOrEmpty() && pageUrl.isNullOrEmpty()
            && appId!!.contains(".local")
        ) {
            // With no URL, an appId such as "demo.local" maps to assetPath "inner_ecode/demo";
            // every ".local" occurrence is removed.
            assetPath = "inner_ecode/" + appId!!.replace(".local", "")
        }
        wvContainer.setIsLoadingLocal(!assetPath.isNullOrEmpty())

        // Returns early, so the name, pageStyle, back-button and network-callback steps below are
        // skipped for an empty page.
        if (appId.isNullOrEmpty() && pageUrl.isNullOrEmpty()) {
            Timber.tag("EC").v(LogFormatter.format("empty appId & url"))
            viewModel.viewStateLiveData.value = ViewState.EMPTY
            loadUrl("about:blank")
            return
        } else if (isFirstLoad && isFromFloating() && FloatingManager.applets[appId]?.webView != null) {
            isFirstLoad = false
            Timber.tag("EC_Launcher").e(LogFormatter.format("$appId >> 从浮窗加载"))
            viewModel.viewStateLiveData.value = ViewState.CONTENT
            // AppletWebViewModel keeps no current appId: the detail set below carries it
            FloatingManager.applets[appId]?.detail?.let {
                viewModel.appletDetailLiveData.value = it
            }
            FloatingManager.applets[appId]?.extras?.getString("title")?.let {
                toolbarHelper.setTitle(it)
            }
        } else if (pageUrl.isNullOrEmpty()) {
            loadApplet(appId, pageUrl, assetPath = assetPath)
        } else {
            val uri = Uri.parse(pageUrl)
            if (appId.isNullOrEmpty()) {
                if (uri.scheme == "h5" && uri.host.isNullOrEmpty().not()) {
                    loadApplet(appId, pageUrl, assetPath = assetPath)
                } else {
                    // A plain URL loads straight into the WebView with no applet config, so
                    // CONTENT is set here rather than by the view model. A pageStyle argument of
                    // "1" applies a window config whose only value is "backsingle".
                    loadUrl(pageUrl)
                    if (arguments?.get("pageStyle")?.toString() == "1") {
                        WebPageStyler.applyWindowConfig(
                            this,
                            ECConfigBean.WindowBean(
                                null,
                                null,
                                null,
                                null,
                                null,
                                "backsingle",
                                null,
                                null,
                                null
                            )
                        )
                    }
                    viewModel.viewStateLiveData.value = ViewState.CONTENT
                }
            } else {
                loadApplet(appId, pageUrl, assetPath = assetPath)
            }
        }
        // A non-empty "name" argument labels the loading view, and becomes the title only when the
        // URL config gives none.
        arguments?.getString("name")?.apply {
            if (isNotEmpty()) {
                multiStateLoadingLayout.setDesc(this)
                if (viewModel.currentUrlConfig?.title.isNullOrEmpty()) {
                    toolbarHelper.setTitle(this)
                }
            }
        }
        // A pageStyle argument applies only when the URL config has none; String and Number values
        // are applied, and any other type is ignored, though containsForceUrlConfig is still set
        // to true.
        if (viewModel.currentUrlConfig?.pageStyle.isNullOrEmpty()) {
            arguments?.get("pageStyle")?.let { pageStyle ->
                containsForceUrlConfig = true
                when (pageStyle) {
                    is String -> {
                        WebPageStyler.applyPageStyle(this, pageStyle)
                    }

                    is Number -> {
                        WebPageStyler.applyPageStyle(this, pageStyle.toString())
                    }
                }
            }
        }
        // Pages that are not applets get a back button on the left, unless hideNbBack is set.
        if (appId.isNullOrEmpty() && arguments?.getBoolean("hideNbBack") != true) {
            this.toolbarHelper.addLinearView(
                ECPrimeAuxiliaryView(
                    context,
                    NavColorResolver.isDarkColor(viewModel.currentUrlConfig?.navBgColor),
                    true, true
                ).apply {
                    setOnLeftListener {
                        webBack()
                    }
                },
                R.id.toolbar_left_a
            )
        }
        (registerNetChangeReceiver())
    }

    /**
     * Attaches the WebView and sets up the clients, refresh handler, state views and toolbar
     * buttons, before initData runs.
     */
    override fun initView() {
        // The floating entry's WebView is reused when this launch comes from a floating window and
        // that WebView exists; otherwise one is taken from WebViewPool.
        wvContainer =
            if (isFromFloating()) ((FloatingManager.applets[appId]))?.webView
                ?: WebViewPool.obtain(requireContext()) else WebViewPool.obtain(
                requireContext()
            )
        wvContainer.bindLifecycleOwner(this)
        (wvContainer.parent as ViewGroup?)?.removeView(wvContainer)
        // The WebView was detached from any earlier parent first, since ViewGroup.addView throws
        // IllegalStateException for a child that already has one.
        wvContainer.apply {
            binding.webContainer.addView(
                this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
        fragmentServiceProvider?.provideWebViewCustomSettings(wvContainer.settings)
        // Pull-to-refresh reruns initData and immediately marks the load state SUCCESS.
        rootBinding.refreshLayout.run {
            setOnRefreshListener {
                initData()
                viewModel.loadStateLiveData.value = LoadState.SUCCESS
            }
        }
        initMultiStateView()
        // Both clients hold the fragment through a WeakReference, and a provider may replace
        // either one.
        webChromeClient = fragmentServiceProvider?.provideWebChromeClient(WeakReference(this)) ?: ECWebChromeClient(WeakReference(this))
        wvContainer.webChromeClient = webChromeClient
        webViewClient = fragmentServiceProvider?.provideWebViewClient(WeakReference(this)) ?: WebHistoryClient(WeakReference(this))
        wvContainer.webViewClient = webViewClient
        // Toolbar buttons are added only when hideNbMore is not set.
        if (arguments?.getBoolean("hideNbMore") != true) {
            if (!WebAppManager.shouldLoadLocally(this) && pageUrl != null && pageUrl!!.contains("showh5detailfromappkey=")) {
                val arr = pageUrl!!.split("showh5detailfromappkey=")
                val key = if (arr[1].contains("&")) arr[1].split("&")[0] else arr[1]
                viewModel.getH5Details(key)
            }
            // Non-local pages get a back button on the left and a "more" button on the right.
            if (!WebAppManager.shouldLoadLocally(this)) {

                this.toolbarHelper.addLinearView(
                    ECPrimeAuxiliaryView(context, NavColorResolver.isDarkColor(viewModel.currentUrlConfig?.navBgColor), true, true).apply {
                        setOnLeftListener {
                            webBack()
                        }
                    },
                    R.id.toolbar_left_a
                )
                this.toolbarHelper.addRightView(
                    ECPrimeAuxiliaryView(context, NavColorResolver.isDarkColor(viewModel.currentUrlConfig?.navBgColor), false, true).apply {
                        getIvMain().setImageResource(R.drawable.ec_ic_h5_more_dark)
                        setOnLeftListener {
                            // The provider may handle the "more" tap itself and is given a
                            // callback that shows the default menu; unless it returns true, the
                            // default menu is shown here.
                            if (moreToolsServiceProvider?.interceptH5ShowMoreTools(
                                    this@ECWebFragment,
                                    { showH5MoreTools() }
                                ) != true
                            )
                                showH5MoreTools()
                        }
                    }, R.id.toolbar_right_a
                )
                moreToolsServiceProvider?.onH5InitMoreTools(this)
            } else {

                // Local applets: tab pages (URL containing "istab") hide the left toolbar
                // container unless the debug flag is set, and a null URL adds nothing. Any other
                // page gets a right-side button that finishes the activity.
                if (pageUrl == null || pageUrl?.contains("istab") == true) {
                    if (!WebAppManager.getDebugFlag()){
                        if (pageUrl?.contains("istab")==true){
                            toolbarBinding.leftContainer.visibility=View.GONE
                        }
                    }
                }else{
                    this.toolbarHelper.addRightView(
                        ECPrimeAuxiliaryView(
                            context,
                            false,
                            false,
                            false
                        ).apply {
                            setOnRightListener {
                                activity?.finish()
                            }
                        }, R.id.toolbar_right_a)
                }

            }
        }

        // Exposes the APIs registered in initWrapperPackages to the page.
        wvContainer.bindApiRegistry(wrapperPackage)
        // A provider observer is registered, and then also called directly with ON_CREATE.
        fragmentServiceProvider?.provideLifecycleEventObserver(this)?.apply {
            lifecycle.addObserver(this)
            onStateChanged(this@ECWebFragment, Lifecycle.Event.ON_CREATE)
        }
        // Every lifecycle event is logged under a per-page tag: the appId for local applets, or
        // the guid-suffixed URL for h5 pages.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (WebAppManager.shouldLoadLocally(this)) {
                Timber.tag("EC_Lifecycle_mp_${appId ?: ""}").w(LogFormatter.format(event.name))
            } else {
                Timber.tag("EC_Lifecycle_h5_${pageUrl?.let { withH5AppguidSuffix(it) } ?: ""}")
                    .w(LogFormatter.format(event.name))
            }
        })
    }

    /**
     * Builds the API registry for the page from twelve built-in groups plus any the provider adds
     * for this appId; the set drops duplicates. apiEventDelegator is created first, and only wires
     * its APIs after the registry has loaded them.
     */
    open fun initWrapperPackages() {
        apiEventDelegator = ApiEventDelegator(this)
        val wrapper = ApiRegistry(this)
        val configs = hashSetOf<String>().also {
            it.add("event")
            it.add("device")
            it.add("io")
            it.add("miniH5")
            it.add("navigator")
            it.add("page")
            it.add("runtime")
            it.add("storage")
            it.add("ui")
            it.add("util")
            it.add("stream")
            it.add("audio")
        }
        apiServiceProvider?.provideExtraApiConfigs(appId, this)?.let {
            configs.addAll(it)
        }
        wrapper.loadServiceApis(configs)
        wrapperPackage = wrapper
        apiEventDelegator?.initApis(wrapper)
    }

    /**
     * Passes the current registerTemplateParamsFun to the view model; a function assigned to that
     * property later does not reach urlMapper.
     */
    override fun innerObserveViewState(viewModel: LoadingViewModel) {
        super.innerObserveViewState(viewModel)
        (viewModel as? AppletWebViewModel)?.urlMapper = registerTemplateParamsFun
    }

    /**
     * When WebAppManager.getTimeoutMs returns 10002 the fragment never loads lazily, and when it
     * returns 10001 it always does; any other value, 10000 included, makes it lazy only when the
     * host is not ECWebActivity.
     */
    override fun isLazyLoad(): Boolean {
        return when (WebAppManager.getTimeoutMs()) {
            10000 -> activity !is ECWebActivity
            10002 -> false
            10001 -> true
            else -> activity !is ECWebActivity
        }
    }

    /**
     * Open for subclasses; the check-update dialog is the only caller here that passes
     * restartMiniEveryLaunch as true.
     */
    open fun loadApplet(
        appId: String?,
        pageUrl: String?,
        restartMiniEveryLaunch: Boolean = false,
        assetPath: String?
    ) {
        viewModel.loadAppletWithExtras(
            appId,
            pageUrl,
            restartMiniEveryLaunch,
            assetPath
        )
    }

    /**
     * "about:blank" is loaded without extra parameters; a null URL only logs and loads nothing.
     * Each call resets allowLoadTitleFromHtmlTag to true.
     */
    open fun loadUrl(url: String?) {
        val finalUrl = if (url == "about:blank") url else url?.let { withExtraParamsSuffix(it) }
        if (WebAppManager.shouldLoadLocally(this)) {
            Timber.tag("EC_LoadingUrl_mp_${appId ?: ""}")
                .w(LogFormatter.format(finalUrl))
        } else {
            Timber.tag("EC_LoadingUrl_h5_${pageUrl?.let { withH5AppguidSuffix(it) } ?: ""}")
                .w(LogFormatter.format(finalUrl))
        }
        // Outside ECWebActivity, the render timer restarts for every non-empty URL.
        if (activity !is ECWebActivity) {
            if (!url.isNullOrEmpty()) {
                renderTimer.cancel()
                renderTimer.start()
            }
        }
        allowLoadTitleFromHtmlTag = true
        finalUrl?.apply {
            wvContainer.loadUrl(this)
        }
    }

    /**
     * Each launch URL from the view model goes to the private overload, which styles the window
     * and loads it.
     */
    override fun observeData() {
        viewModel.launchUrlLiveData.observe(this) {
            observeData(it)
        }
        apiEventDelegator?.observeEvents()
    }

    /**
     * The loading animation runs only while the state is LOADING; progress updates are also passed
     * on only in that state.
     */
    override fun observeViewState() {
        viewModel.viewStateLiveData.observe(this) {
            if (it == ViewState.LOADING) {
                multiStateLoadingLayout.startLoading()
            } else {
                multiStateLoadingLayout.stopLoading()
            }
        }
        viewModel.errorLiveData.observe(this) {
            multiStateErrorLayout.setDesc(it.message)
        }
        viewModel.appletDetailLiveData.observe(this) {
            it?.icon?.let { icon -> if (icon.isNotEmpty()) multiStateLoadingLayout.loadIcon(icon) }
            it?.name?.let { name -> if (name.isNotEmpty()) multiStateLoadingLayout.setDesc(name) }
        }
        viewModel.configLiveData.observe(this) {
            observeViewState(it)
        }
        viewModel.progressLiveData.observe(this) {
            if (viewModel.viewStateLiveData.value == ViewState.LOADING) {
                multiStateLoadingLayout.setProgress(it)
            }
        }
    }

    /**
     * The page receives OnPageDestroy when the host activity finishes.
     */
    override fun onActivityFinish() {
        apiEventDelegator?.dispatchEvent("OnPageDestroy")
    }

    /**
     * Handed to the view model as urlMapper in innerObserveViewState.
     */
    override var registerTemplateParamsFun: ((url: String) -> String)? = null

    /**
     * The result goes to the page APIs and is also republished as a single event for other
     * observers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        apiEventDelegator?.onActivityResult2(requestCode, resultCode, data)
        activityResultEventLiveData.value = ActivityResultEventBean(requestCode, resultCode, data)
    }

    /**
     * Stops media, location updates and any waiting dialog before deciding what happens to the
     * WebView. Unless a restart handed the WebView to a floating entry, it is released and
     * recycled. For a floating launch, the floating entry is also updated, and its extras keep the
     * name, icon and toolbar title that initData restores on the next reattach.
     */
    override fun onDestroy() {
        if (this::remindDelegator.isInitialized) remindDelegator.resetAll()
        renderTimer.cancel()
        apiEventDelegator?.uiApi?.waitingDialogRef?.get()?.dismiss()
        apiEventDelegator?.audioApi?.stopPlay(this, null, null)
        apiEventDelegator?.audioApi?.stopRecord(this, null, null)
        apiEventDelegator?.runtimeApi?.stopLocationUpdate(this, null, null)

        if (!callRestart && this::wvContainer.isInitialized) {
            wvContainer.release()
            WebViewPool.recycle(wvContainer)
        }
        if (!callRestart && isFromFloating()) {
            WebViewPool.recycle(FloatingManager.applets[appId]?.webView)
            FloatingManager.applets[appId]?.webView = wvContainer
            // The arguments bundle itself is stored as the extras, with name and icon taken from
            // the applet detail when present, or from the arguments otherwise.
            FloatingManager.applets[appId]?.extras = arguments?.also {
                it.putString(
                    "name",
                    (viewModel.appletDetailLiveData.value?.name ?: arguments?.getString("name"))
                )
                it.putString(
                    "icon",
                    (viewModel.appletDetailLiveData.value?.icon ?: arguments?.getString("icon"))
                )
                toolbarBinding.toolbarTitle.text?.let { title ->
                    it.putString(
                        "title",
                        title.toString()
                    )
                }
            }


        }
        callRestart = false
        if (this::webChromeClient.isInitialized) webChromeClient.cleanAnimation()
        wrapperPackage?.reset()
        searchView?.release()
        super.onDestroy()
        // Removes the network callback that registerNetChangeReceiver added under the same
        // toString key.
        WebAppManager.removeCallback(this.toString())
    }

    /**
     * Always reports the press as handled; the page can take over by returning true for
     * OnClickBack, and webBack runs only when it does not.
     */
    open fun onFragmentBackPressed(): Boolean {
        val isIntercept = apiEventDelegator?.dispatchEvent("OnClickBack") == true
        if (!isIntercept) {
            webBack()
        }
        return true
    }

    /**
     * Each status entry becomes a property of the OnNetChanged payload; for example, a map with
     * "type" set to 1 becomes the object {"type":1}.
     */
    open fun onNetworkChanged(networkStatus: HashMap<String, Int>) {
        apiEventDelegator?.dispatchEvent("OnNetChanged", JsonObject().also {
            networkStatus.forEach { (key, value) ->
                it.addProperty(key, value)
            }
        })
    }

    override fun onPause() {
        apiEventDelegator?.dispatchEvent("OnPagePause")
        super.onPause()
    }

    /**
     * Inside ECWebActivity, the resume events reach the page only when this fragment carries the
     * tag of currentFragmentNum and is found in the activity's fragment tree. Local applets also
     * get OnMiniPageResume. In every other case only the base onResume runs.
     */
    override fun onResume() {
        if (this::wvContainer.isInitialized) wvContainer.requestLayout()
        if (activity is ECWebActivity && (activity as? ECWebActivity)?.supportFragmentManager?.findFragmentByTag(
                (activity as ECWebActivity).currentFragmentNum.toString()
            ) != this
        ) {
            super.onResume()
            return
        } else if (activity == null) {
            super.onResume()
            return
        } else if (!hasChildFragment(activity?.supportFragmentManager?.fragments)) {
            super.onResume()
            return
        } else {
            if (WebAppManager.shouldLoadLocally(this)) {
                apiEventDelegator?.dispatchEvent("OnMiniPageResume")
            }
            apiEventDelegator?.dispatchEvent("OnPageResume")
            super.onResume()
        }
    }

    /**
     * Depth-first search of the list and every nested child fragment manager for this fragment; a
     * null or empty list gives false.
     */
    fun hasChildFragment(fragments: List<Fragment>?): Boolean {
        fragments?.forEach { fragment ->
            if (fragment == this) {
                return true
            }
            if (hasChildFragment(fragment.childFragmentManager.fragments)) {
                return true
            }
        }
        return false
    }

    override fun onStart() {
        apiEventDelegator?.dispatchEvent("OnPageStart")
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiEventDelegator?.dispatchEvent("OnPageCreated")
        apiEventDelegator?.dispatchEvent("OnPageInit")
    }

    /**
     * The toolbar is always shown; the page counts as nested only when hosted by ECWebActivity.
     */
    override fun providePageSettings(): PageSettings {
        return PageSettings(showToolbar = true, isNested = activity is ECWebActivity)
    }

    fun provideWrapperPackage() = wrapperPackage

    override fun provideAppId(): String? = appId

    /**
     * Republishes each onActivityResult as a one-shot event.
     */
    var activityResultEventLiveData = SingleLiveData<ActivityResultEventBean>()

    /**
     * Reset to true by every loadUrl call.
     */
    var allowLoadTitleFromHtmlTag = true

    data class ActivityResultEventBean(val requestCode: Int, val resultCode: Int, val data: Intent?)

    /**
     * Registered at the end of each non-empty initData run under this fragment's toString key;
     * onDestroy removes the same key.
     */
    open fun registerNetChangeReceiver() {
        WebAppManager.addCallback(this.toString()) {
            onNetworkChanged(it)
        }
    }

    /**
     * Builds the applet menu. Settings and reenter are always present; applets with an appId also
     * get a floating toggle, restart and check-update. The floating toggle needs ec_slide_enable
     * to be "0" and the float feature to be enabled. The provider fills the separate extraItems
     * list.
     */
    open fun showAppletMoreTools() {
        val extraItems = ArrayList<ToolItem>()
        val toolItems = mutableListOf(
            ToolItem(
                getString(R.string.ec_settings),
                R.drawable.ec_ic_settings_dark,
            ) {
                if (activity is ECWebActivity) {
                    val activity = (activity as ECWebActivity)
                    activity.push(
                        fragment = AppletSettingFragment.newInstance(Bundle().also {
                            it.putString("appId", provideAppId())
                        })
                    )
                }
            },
            ToolItem(
                getString(R.string.ec_reenter),
                R.drawable.ec_ic_reenter_dark,
            ) {
                // Reenter clears the page, marks the next load as a reload for the client, and
                // reruns initData.
                loadUrl("about:blank")
                webViewClient.currentIsReload = true
                initData()
            },
        )
        if (!appId.isNullOrEmpty()) {
            if (AppContext.application.getString(R.string.ec_slide_enable) == "0" && FloatingManager.floatingProvider
                    ?.enableFloatFeature() == true
            ) {
                toolItems.add(
                    ToolItem(
                        //浮窗
                        getString(
                            if (FloatingManager.hasApplet(appId!!)) R.string.ec_remove_floating else R.string.ec_add_floating
                        ),
                        if (FloatingManager.hasApplet(appId!!)) R.drawable.ec_ic_float_remove_dark else R.drawable.ec_ic_float_add_dark,

                        ) {
                        switchFloating()
                    }
                )
            }
            toolItems.addAll(
                arrayOf(
                    ToolItem(
                        getString(R.string.ec_restart),
                        R.drawable.ec_ic_restart_dark,
                    ) {
                        // Restart pops this page and pushes the same arguments when hosted in
                        // ECWebActivity with a tag other than "1". Otherwise an existing floating
                        // entry takes over the WebView, with callRestart stopping onDestroy from
                        // releasing it, and the activity finishes. AppletLauncher then relaunches
                        // only when the host is ECWebActivity, that is, in the tag "1" case.
                        if (activity is ECWebActivity && tag != "1") {
                            val activity = (activity as ECWebActivity)
                            activity.pop()
                            activity.push(arguments)
                        } else {
                            if (!appId.isNullOrEmpty() && FloatingManager.applets[appId] != null) {
                                callRestart = true
                                WebViewPool.recycle(FloatingManager.applets[appId]?.webView)
                                FloatingManager.applets[appId]?.webView = wvContainer
                                FloatingManager.applets[appId]?.extras = arguments?.also {
                                    it.putString(
                                        "name",
                                        (viewModel.appletDetailLiveData.value?.name
                                            ?: arguments?.getString("name"))
                                    )
                                    it.putString(
                                        "icon",
                                        (viewModel.appletDetailLiveData.value?.icon
                                            ?: arguments?.getString("icon"))
                                    )
                                    toolbarBinding.toolbarTitle.text?.let { title ->
                                        it.putString(
                                            "title",
                                            title.toString()
                                        )
                                    }
                                }

                            }
                            activity?.finish()
                            if (activity is ECWebActivity) {

                                AppletLauncher(this@ECWebFragment).apply {
                                    setAppId(this@ECWebFragment.appId)
                                    setPageUrl(this@ECWebFragment.pageUrl)
                                    launch()
                                }
                            }
                        }
                    },
                    ToolItem(
                        getString(R.string.ec_check_update),
                        R.drawable.ec_ic_update_dark,
                    ) {
                        //检查小程序版本
                        if ((viewModel.configLiveData.value)?.version == viewModel.appletDetailLiveData.value?.version) {
                            // Equal versions, including both being null, count as up to date;
                            // otherwise a confirm dialog reloads the applet with
                            // restartMiniEveryLaunch set to true.
                            ToastUtils.show("已是最新版本")
                        } else {
                            MessageDialog(
                                context
                            ).apply {
                                setHeader(
                                    AppContext.application.getString(R.string.ec_check_update)
                                )
                                setMessage(
                                    AppContext.application.getString(R.string.ec_check_update_content)
                                )
                                setNegativeButton(
                                    AppContext.application.getString(R.string.ec_cancel)
                                ) { }
                                setPositiveButton(
                                    AppContext.application.getString(R.string.ec_confirm)
                                ) {
                                    this@ECWebFragment.loadApplet(
                                        this@ECWebFragment.appId,
                                        this@ECWebFragment.pageUrl,
                                        true,
                                        this@ECWebFragment.assetPath
                                    )
                                }
                                show()
                            }
                        }
                    }.apply {
                        // The update item is enabled only when the config and detail versions
                        // differ.
                        enabled =
                            (viewModel.configLiveData.value)?.version != viewModel.appletDetailLiveData.value?.version
                    },
                )
            )
        }

        // The provider can add entries to extraItems, which the dialog lists apart from toolItems.
        moreToolsServiceProvider?.onAppletItemEventCall(
            extraItems,
            this@ECWebFragment
        )


        // Tapping the dialog's positive action opens the applet's about page.
        DialogFactory.createListDialogWithExtras(
            requireContext(),
            viewModel.appletDetailLiveData.value?.name,
            viewModel.appletDetailLiveData.value?.icon,
            extraItems,
            toolItems,
            positiveListener = {
                showAppletAbout(
                    it
                )
            }
        ).apply {
            // The active reminds show in the menu's remind row.
            setRemindList(remindDelegator.getActiveReminds())
            show()
        }
    }


    /**
     * Builds the h5 menu with refresh and copy-link entries; the provider receives the same list
     * and can change it before the dialog shows it.
     */
    open fun showH5MoreTools() {
        var toolItems = mutableListOf(
            ToolItem(
                getString(R.string.ec_refresh),
                R.drawable.ec_ic_reenter_dark,
            ) {
                wvContainer.reload()
            },
            ToolItem(
                getString(R.string.ec_copy_link),
                R.drawable.ec_ic_copy_link_dark,
                action = {
                    DeviceInfo.copyToClipboard(context, pageUrl)
                    ToastUtils.show("已复制", 1)
                }
            )
        )
        moreToolsServiceProvider?.onH5ItemEventCall(
            toolItems,
            this@ECWebFragment
        )

        // The dialog gets the h5 detail's name and icon plus pageUrl, and its positive action
        // opens the h5 about page.
        DialogFactory.createListDialog(
            requireContext(),
            viewModel.h5DetailLiveData.value?.name,
            viewModel.h5DetailLiveData.value?.icon,
            pageUrl,
            toolItems,
            positiveListener = {
                showH5About(
                    it
                )
            }
        ).apply {
            setRemindList(remindDelegator.getActiveReminds())
            show()
        }
    }

    /**
     * Does nothing without an appId. Audio playback, recording and location updates stop before
     * the applet is added to or removed from the floating manager.
     */
    open fun switchFloating() {
        if (appId.isNullOrEmpty()) return
        apiEventDelegator?.audioApi?.stopPlay(this, null, null)
        apiEventDelegator?.audioApi?.stopRecord(this, null, null)
        apiEventDelegator?.runtimeApi?.stopLocationUpdate(this, null, null)

        if (FloatingManager.hasApplet(appId!!)) {
            FloatingManager.removeApplet(appId!!)
            ToastUtil.show(getString(R.string.ec_remove_floating_success))
        } else
        //添加浮窗
            addFloating(
                appId,
                pageUrl,
                (viewModel.appletDetailLiveData.value?.icon),
                viewModel.appletDetailLiveData.value

                )
    }

    /**
     * Assigned in beforeInit; onDestroy and updateRemindState check isInitialized before using it.
     */
    lateinit var remindDelegator: RemindManager

    /**
     * State changes that arrive before beforeInit are ignored.
     */
    fun updateRemindState(remindState: MediaState, show: Boolean) {
        if (this::remindDelegator.isInitialized) remindDelegator.setRemindState(remindState, show)
    }

    /**
     * Steps back count levels. Unless inner is set, the page may intercept through OnClickNbBack,
     * whose "which" field is 1 in multi mode and 0 otherwise. Any "about:blank" entries are
     * skipped first. While history remains and the current URL differs from the client's last
     * recorded URL, it goes back and recurses with count-1; whatever remains pops pages or
     * finishes the activity. For example, count 3 with one usable back step goes back once, then
     * pops 2.
     */
    fun webBack(isMultiMode: Boolean = false, count: Int = 1, inner: Boolean = false, resultData: String? = null) {
        // Flags the coming navigation as backward for the client before any step is taken.
        webViewClient.currentIsBackward = true
        if (!inner && apiEventDelegator?.dispatchEvent(
                "OnClickNbBack",
                JsonObject().also { it.addProperty("which", if (isMultiMode) 1 else 0) }) == true) {
            return
        }
        while (this::wvContainer.isInitialized && wvContainer.canGoBack() && "about:blank" == wvContainer.url
        ) {
            wvContainer.goBack()
        }
        if (this::wvContainer.isInitialized && wvContainer.canGoBack() && wvContainer.url != webViewClient.historyUrls.last()) {
            wvContainer.goBack()
            // The recursive call passes neither inner nor resultData, so each further level
            // dispatches OnClickNbBack again.
            if (count > 1) webBack(isMultiMode, count - 1)
        }
        else if (activity is ECWebActivity) {
            (activity as ECWebActivity).pop(count, resultData?.let { JsonObject().also { o -> o.addProperty("resultData", it) } })
        }
        else {
            // Outside ECWebActivity, resultData is returned with RESULT_OK before finishing.
            activity?.setResult(Activity.RESULT_OK, Intent().also { it.putExtra("resultData", resultData) })
            activity?.finish()
        }
    }

    companion object {
        /**
         * The bundle becomes the arguments that beforeInit and the other methods read.
         */
        fun newInstance(bundle: Bundle?): ECWebFragment {
            val fragment = ECWebFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
