package app.remind

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.quaralia.ec.R
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.core.launcher.domain.ECUrlConfigBean
import com.quaralia.ec.serviceprovider.IECPageStyleServiceProvider
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.ui.widget.search.ECToolbarSearchView
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.google.gson.JsonObject
import app.applet.WebAppManager
import app.common.AppContext
import app.common.device.DensityUtil
import app.delegate.DelegatorHub
import app.ui.log.NativeWebFragment
import app.service.ServiceLocator

/**
 * 页面样式应用器。
 * 导航栏 / 页面风格 / 搜索栏 样式应用逻辑。
 */
internal object WebPageStyler {

    /**
     * The provider may be null. Every call to it uses ?., so styling still works without it.
     */
    private val pageStyleProvider = ServiceLocator.loadService(
        IECPageStyleServiceProvider::class.java
    )

    // ----- configSettings 应用 -----

    fun applyWindowConfig(fragment: ECWebFragment, windowBean: ECConfigBean.WindowBean?) {
        // 导航栏颜色
        val urlConfig = fragment.viewModel.currentUrlConfig
        val urlCfgNavBg = urlConfig?.navBgColor
        // The window config colours the navigation bar only when the current URL config has no
        // navBgColor. A URL-level navBgColor is applied in applyUrlConfig and takes priority.
        if (urlCfgNavBg.isNullOrEmpty()) {
            val navigationBarTextStyle = windowBean?.navigationBarTextStyle
            // "white" means a white bar with a black title and dark nav text. "blue" means the
            // primary blue bar with a white title. Any other value leaves the colours unchanged.
            if (navigationBarTextStyle == "white") {
                fragment.pageSettingsBean.setDarkNavText(true)
                fragment.toolbarHelper.setToolbarBackgroundColor(Color.WHITE)
                fragment.toolbarHelper.toolbarBinding.titleView.setTextColor(Color.BLACK)
            } else if (navigationBarTextStyle == "blue") {
                fragment.pageSettingsBean.setDarkNavText(false)
                fragment.toolbarHelper.setToolbarBackgroundColor(
                    ContextCompat.getColor(AppContext.application, R.color.ec_primary_blue)
                )
                fragment.toolbarHelper.toolbarBinding.titleView.setTextColor(Color.WHITE)
            }
            // 导航栏背景色
            val navigationBarBackgroundColor = windowBean?.navigationBarBackgroundColor
            // This runs after the white/blue branch, so an explicit navigationBarBackgroundColor
            // overrides the background that branch set. If the string does not parse, the colour
            // set earlier stays.
            if (!navigationBarBackgroundColor.isNullOrEmpty()) {
                try {
                    val color = Color.parseColor(navigationBarBackgroundColor)
                    fragment.toolbarHelper.setToolbarBackgroundColor(color)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // 导航栏标题
        val navigationBarTitleText = windowBean?.navigationBarTitleText
        if (navigationBarTitleText.isNullOrEmpty().not()) {
            val url = fragment.viewModel.currentUrlConfig
            val title = url?.title
            // The window title is a fallback. It is used only when the URL config has no title of
            // its own.
            if (title.isNullOrEmpty()) {
                fragment.toolbarHelper.setTitle(navigationBarTitleText)
            }
        }

        if (windowBean?.navigationBarToolBarStyle == "hidden") {
            val primeAuxiliaryView = fragment.toolbarHelper.toolbarBinding.root
                .findViewById<View>(R.id.toolbar_right_a)
            if (primeAuxiliaryView is ECPrimeAuxiliaryView) {
                primeAuxiliaryView.visibility = View.GONE
            }
        } else {
            val url = fragment.pageUrl
            // A page counts as local when its URL contains ".local" or the fragment has a
            // non-empty asset path.
            val isLocalPage = url?.contains(".local") == true || fragment.assetPath
                .isNullOrEmpty()
                .not()
            // Remote pages always get the right-hand tools. Local pages get them only with "show".
            // Otherwise the toolbar is hidden and given a white background.
            if (windowBean?.navigationBarToolBarStyle == "show" || !isLocalPage) {
                if (WebAppManager.shouldLoadLocally(fragment)) {
                    // 右上角更多
                    val primeAuxiliaryView = ECPrimeAuxiliaryView(
                        fragment.context,
                        windowBean?.navigationBarTextStyle == "blue",
                        false, false
                    )
                    primeAuxiliaryView.setOnLeftListener {
                        val interceptAppletShowMoreTools = fragment.moreToolsServiceProvider
                            ?.interceptAppletShowMoreTools(fragment) { fragment.showAppletMoreTools() }
                        if (interceptAppletShowMoreTools != true) {
                            fragment.showAppletMoreTools()
                        }
                    }
                    primeAuxiliaryView.setOnRightListener {
                        fragment.activity?.finish()
                    }
                    fragment.toolbarHelper.addRightView(primeAuxiliaryView, R.id.toolbar_right_a)
                    fragment.moreToolsServiceProvider?.onAppletInitMoreTools(fragment)
                }
            } else {
                fragment.pageSettingsBean.setToolbarVisible(false)
                fragment.toolbarHelper.setToolbarBackgroundColor(Color.WHITE)
            }
        }

        val backStyle = windowBean?.navigationBarBackStyle?.lowercase()
        // The back control is hidden only when no back style is set and no "originAppId" argument
        // is present. Either one is enough to show it.
        val isHideBack = backStyle.isNullOrEmpty() &&
                fragment.arguments?.getString("originAppId").isNullOrEmpty()
        if (!isHideBack) {
            // The style is lowercased above, so "BackSingle" also matches. The arrow-only form
            // goes in toolbar_left_a. The two-action form, with both actions going back, goes in
            // toolbar_left_b.
            val isOnlyBackArrow = backStyle == "backsingle"
            // 左上角返回
            val primeAuxiliaryView = ECPrimeAuxiliaryView(
                fragment.context,
                windowBean?.navigationBarTextStyle == "blue",
                true,
                isOnlyBackArrow
            )
            primeAuxiliaryView.setOnLeftListener {
                fragment.webBack()
            }
            if (!isOnlyBackArrow) {
                primeAuxiliaryView.setOnRightListener {
                    fragment.webBack()
                }
            }
            fragment.toolbarHelper.addLinearView(
                primeAuxiliaryView,
                if (isOnlyBackArrow) R.id.toolbar_left_a else R.id.toolbar_left_b
            )
        }
        // 状态栏颜色
        val statusBarBackgroundColor = windowBean?.statusBarBackgroundColor
        if (!statusBarBackgroundColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(statusBarBackgroundColor)
                fragment.toolbarHelper.setStatusBarColor(color)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 风格
        if (fragment.arguments?.containsKey("pageStyle") != true) {
            val navigationStyle = windowBean?.navigationStyle
            if (navigationStyle == "custom") {
                fragment.pageSettingsBean.setLayoutUnderStatusBar(
                    windowBean?.navigationBarLayoutFromStatusBar == "auto"
                )
                fragment.pageSettingsBean.setImmersive(true)
                if (windowBean?.navigationBarToolBarStyle == "hidden") {
                    fragment.pageSettingsBean.setToolbarVisible(false)
                } else {
                    fragment.pageSettingsBean.setToolbarVisible(true)
                    // With a custom style and a visible toolbar, the refresh layout's top is
                    // re-anchored to the parent. The page then draws beneath the now transparent
                    // toolbar.
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(fragment.rootBinding.root)
                    // 将 srl_refresh 的顶部约束设置到父容器的顶部
                    constraintSet.connect(
                        R.id.srl_refresh,
                        ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.TOP
                    )
                    constraintSet.applyTo(fragment.rootBinding.root)
                    fragment.toolbarHelper.setToolbarBackgroundColor(Color.TRANSPARENT)
                    fragment.toolbarHelper.setNavVisible(false)
                    fragment.toolbarBinding.container.visibility = View.GONE
                }
            } else if (navigationStyle == "translucent") {
                fragment.pageSettingsBean.setToolbarVisible(false)
                fragment.pageSettingsBean.setLayoutUnderStatusBar(false)
                fragment.pageSettingsBean.setImmersive(true)
            } else {
                fragment.pageSettingsBean.setToolbarVisible(true)
                fragment.pageSettingsBean.setLayoutUnderStatusBar(true)
                fragment.pageSettingsBean.setImmersive(false)
            }
        }
        // This runs after every setting above, so the toolbar and status bar are built from the
        // final state. The provider is called last and can override any of it.
        fragment.toolbarHelper.initToolbar()
        fragment.updateStatusBar()
        pageStyleProvider?.updateByConfigSettings(fragment, windowBean)
    }

    fun applyUrlConfig(fragment: ECWebFragment, currentUrlConfig: ECUrlConfigBean?): Boolean {
        if (currentUrlConfig?.title.isNullOrEmpty().not()) {
            // The !! cannot fail here, because a non-empty title implies the config is non-null.
            fragment.toolbarHelper.setTitle(currentUrlConfig!!.title)
        }
        applyPageStyle(fragment, currentUrlConfig?.pageStyle)
        // The page is immersive unless notImmersive is exactly "1". A null config therefore gives
        // an immersive page.
        fragment.pageSettingsBean.setImmersive(currentUrlConfig?.notImmersive != "1")
        // For pageStyle "-1", the layout goes under the status bar when notImmersive is absent or
        // "1". Any other value, such as "0", keeps it out.
        if (currentUrlConfig != null && currentUrlConfig.pageStyle == "-1") {
            if (currentUrlConfig.notImmersive == null) {
                fragment.pageSettingsBean.setLayoutUnderStatusBar(true)
            } else {
                fragment.pageSettingsBean.setLayoutUnderStatusBar(
                    currentUrlConfig.notImmersive == "1"
                )
            }
        }
        if (currentUrlConfig?.enableToolbarDivider == "0") {
            fragment.toolbarHelper.setNavVisible(false)
        }
        if (currentUrlConfig?.webBgColor.isNullOrEmpty().not()) {
            try {
                fragment.wvContainer.setBackgroundColor(
                    Color.parseColor(currentUrlConfig?.webBgColor.toString())
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (currentUrlConfig?.navBgColor.isNullOrEmpty().not()) {
            try {
                // All '#' characters are stripped and one is added back. So "FF0000" and "#FF0000"
                // both parse as "#FF0000".
                val realColor = currentUrlConfig?.navBgColor?.replace("#", "")
                fragment.toolbarHelper.setToolbarBackgroundColor(Color.parseColor("#$realColor"))
                fragment.let { fragmentThis ->
                    if (fragmentThis is NativeWebFragment || fragmentThis.activity !is ECWebActivity) return@let
                    with(fragment.viewModel) {
                        if (currentUrlConfig?.navBgColor!!.isDarkColor()) {
                            fragment.pageSettingsBean.setDarkNavText(false)
                            fragment.toolbarHelper.toolbarBinding.titleView.setTextColor(Color.WHITE)
                        } else {
                            fragment.pageSettingsBean.setDarkNavText(true)
                            fragment.toolbarHelper.toolbarBinding.titleView.setTextColor(Color.BLACK)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fragment.toolbarHelper.initToolbar()
        pageStyleProvider?.updatePageByUrlConfigBean(fragment, currentUrlConfig)

        // Returns true when at least one listed field is non-empty, and false for a null config.
        // orientation is counted here even though this method does not apply it.
        return !(currentUrlConfig?.orientation.isNullOrEmpty() &&
                currentUrlConfig?.pageStyle.isNullOrEmpty() &&
                currentUrlConfig?.navBgColor.isNullOrEmpty() &&
                currentUrlConfig?.title.isNullOrEmpty() &&
                currentUrlConfig?.notImmersive.isNullOrEmpty() &&
                currentUrlConfig?.webBgColor.isNullOrEmpty() &&
                currentUrlConfig?.enableToolbarDivider.isNullOrEmpty())
    }

    fun applyPageStyle(fragment: ECWebFragment, pageStyle: String?) {
        // Values other than "1", "2" and "-1", including null, leave the toolbar untouched. The
        // value is still passed to the provider.
        when (pageStyle) {
            "1" -> {
                fragment.pageSettingsBean.setToolbarVisible(true)
                fragment.toolbarHelper.initToolbar()
            }

            "2" -> {
                fragment.pageSettingsBean.setToolbarVisible(true)
                fragment.toolbarHelper.initToolbar()
                applySearchBar(fragment, pageStyle)
            }

            "-1" -> {
                fragment.pageSettingsBean.setToolbarVisible(false)
                fragment.toolbarHelper.initToolbar()
            }
        }
        pageStyleProvider?.updatePageStyle(fragment, pageStyle)
    }

    fun applySearchBar(fragment: ECWebFragment, pageStyle: String? = null) {
        // A null argument falls back to the pageStyle of the current URL config.
        val realPageStyle = pageStyle ?: fragment.viewModel.currentUrlConfig?.pageStyle
        // The search view is built only once per fragment. Later calls only notify the provider.
        if (fragment.searchView == null) {
            val searchView = ECToolbarSearchView(fragment.requireContext())
            searchView.setBackgroundColor(Color.WHITE)
            fragment.searchView = searchView
            // Style "2" puts the search view inside the toolbar container, filling it, and its
            // action button goes back. Any other style puts it in flContainer with an extra 5dp of
            // top padding.
            if (realPageStyle == "2") {
                fragment.toolbarHelper.toolbarBinding.container.addView(
                    fragment.searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                fragment.searchView?.setActionClickListener { fragment.webBack() }
            } else {
                val flContainer = fragment.rootBinding.contentContainer
                searchView.setPadding(
                    searchView.paddingLeft,
                    searchView.paddingTop + DensityUtil.dp(5f),
                    searchView.paddingRight,
                    searchView.paddingBottom
                )
                flContainer.addView(
                    searchView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                fragment.toolbarProgress = ProgressBar(
                    fragment.requireContext(), null,
                    android.R.attr.progressBarStyleHorizontal
                )
                fragment.toolbarProgress?.progressDrawable = ContextCompat.getDrawable(
                    fragment.requireContext(), R.drawable.ec_progress_bar_states
                )
                // This 2dp bar takes over from the page progress bar. If that bar is visible, its
                // current progress is copied over and it is hidden, so only one indicator shows.
                if (fragment.binding.progressBar.visibility == View.VISIBLE) {
                    fragment.toolbarProgress?.progress = fragment.binding.progressBar.progress
                    fragment.binding.progressBar.animation?.cancel()
                    fragment.binding.progressBar.visibility = View.GONE
                }
                fragment.rootBinding.contentContainer.addView(
                    fragment.toolbarProgress,
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(2f)
                )
            }
            fragment.searchView?.addSearchListener { searchWord ->
                fragment.apiEventDelegator?.dispatchEvent(
                    "OnSearch",
                    JsonObject().also { it.addProperty("keyword", searchWord) }
                )
            }
            fragment.searchView?.setSpeechListener { edtext ->
                DelegatorHub.speechDelegator
                    ?.speak(fragment.context, null) { result: JsonObject? ->
                        if (edtext is EditText) {
                            val voiceString = result?.get("voiceString")?.asString
                            if (voiceString.isNullOrEmpty().not()) {
                                edtext.setText(voiceString)
                                // The cursor is placed after the recognised text, for example at
                                // index 5 for "hello".
                                edtext.setSelection(voiceString?.length ?: 0)
                                fragment.apiEventDelegator?.dispatchEvent(
                                    "OnSearch",
                                    JsonObject().also { it.addProperty("keyword", voiceString) }
                                )
                            }
                        }
                    }
            }
        }
        pageStyleProvider?.updateSearchBarByPageStyle(fragment, pageStyle)
    }
}
