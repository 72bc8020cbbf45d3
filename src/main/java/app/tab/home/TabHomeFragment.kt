/*
 * Hosts several applets as bottom-navigation tabs inside one web page. It parses the "homeList"
 * JSON argument, builds the tab bar, and keeps one ApiRegistry per tab name. A launch URL or a tab
 * click calls AppletViewModel.loadApplet. The resulting URL becomes an _initLibrary script for the
 * web view. That script runs at once if the page has reported load event 1; otherwise it waits for
 * that event. Before the script runs, the current tab's registry is bound to the web view.
 */
package app.tab.home

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.download.AssetPreloader
import app.api.registry.ApiRegistry
import app.delegate.DelegatorHub
import log.core.LogFormatter
import app.ui.loading.LoadingViewModel
import app.frame.page.web.settings.PageSettings
import app.ui.state.ViewState
import com.quaralia.ec.R
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import log.core.Logger2

class TabHomeFragment : ECWebFragment() {

	companion object {

		/**
		 * Always overwrites assetPath and appId with "tab_base_frame", and uses an empty bundle if
		 * none is given. The caller must put "homeList" in the bundle, or initView closes the
		 * page.
		 */
		fun newInstance(bundle: Bundle?): TabHomeFragment {
			val fragment = TabHomeFragment()
			val arg = bundle ?: Bundle()
			arg.putString("assetPath", "tab_base_frame")
			arg.putString("appId", "tab_base_frame")
			fragment.arguments = arg
			return fragment
		}
	}

	/**
	 * Tabs in menu order; the first one is selected initially.
	 */
	val homeBeanList = ArrayList<ECHomeAppletBean>()
	/**
	 * Set in initView before super.initView; reading it earlier throws.
	 */
	lateinit var currentTabBean: ECHomeAppletBean
	private val tabViewModel by generateViewModel { AppletViewModel::class.java }

	/**
	 * Init script waiting for the page-ready event; cleared once evaluated.
	 */
	private var pendingScript: String? = null
	private var isPageReady = false

	/**
	 * 注册的模板替换数据，需要传递到tabView
	 */
	override var registerTemplateParamsFun: ((String) -> String)? = null

	override fun initView() {
		val homeList = arguments?.getString("homeList")
		// With no tab list, the host closes before super.initView runs: an ECWebActivity is
		// popped, and any other activity is finished.
		if (homeList.isNullOrEmpty()) {
			closeSelf()
			return
		}
		val typeToken = object : TypeToken<ArrayList<ECHomeAppletBean>>() {}.type
		homeBeanList.addAll(Gson().fromJson(homeList, typeToken))
		if (homeBeanList.isEmpty()) {
			closeSelf()
			return
		}
		currentTabBean = homeBeanList[0]
		super.initView()
		run {
			val bottomNavigatorView = BottomNavigationView(requireContext()).apply {
				labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
				// The colors come from the first tab only. The unchecked state set is listed
				// first, so an unchecked item gets unSelectedColor and a checked one gets
				// selectedColor.
				val colorStateList = ColorStateList(
						arrayOf(
								intArrayOf(-android.R.attr.state_checked), // 未选中
								intArrayOf(android.R.attr.state_checked) // 选中
						),
						intArrayOf(currentTabBean.unSelectedColor, currentTabBean.selectedColor)
				)
				itemTextColor = colorStateList
				itemIconTintList = colorStateList
				itemRippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
			}

			homeBeanList.forEach { bean ->
				val item = bottomNavigatorView.menu.add(bean.name)
				item.setIcon(bean.iconRes)
				// Returning false leaves the click unconsumed, so the navigation view still
				// handles its own selection.
				item.setOnMenuItemClickListener { onTabMenuItemClick(bean, it) }
			}
			// An id is needed so that the ConstraintSet below can attach fl_container's bottom to
			// this view.
			bottomNavigatorView.id = R.id.ec_bottom_navigator
			binding.clMainContainer.addView(
					bottomNavigatorView, ConstraintLayout.LayoutParams(
					ConstraintLayout.LayoutParams.MATCH_PARENT,
					ConstraintLayout.LayoutParams.WRAP_CONTENT
			).also {
				it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
			})
			// Cloned after addView so the set includes the new bar; this pins fl_container above
			// the bar.
			ConstraintSet().also { it2 ->
				it2.clone(binding.clMainContainer)
				it2.connect(
						R.id.fl_container,
						ConstraintSet.BOTTOM,
						bottomNavigatorView.id,
						ConstraintSet.TOP
				)
				it2.applyTo(binding.clMainContainer)
			}

			toolbarBinding.flRightContainer.removeAllViews()
		}
	}

	override fun initWrapperPackages() {
		super.initWrapperPackages()
		// Load events drive onLoadStateChanged, which marks the page ready and flushes any pending
		// script.
		apiEventDelegator?.eventApi?.eventLiveData?.observe(this) { onLoadStateChanged(it) }
		homeBeanList.forEach {
			val name = it.name
			val wrapperPackage = ApiRegistry(this).apply {
				// Base API modules for every tab, plus any extra modules the provider returns for
				// that appId.
				val configs = hashSetOf("event", "device", "io", "miniH5", "navigator", "page", "runtime","storage", "ui", "util", "stream", "audio")
				apiServiceProvider?.provideExtraApiConfigs(it.appId, this@TabHomeFragment)?.let { configs.addAll(it) }
				loadServiceApis(configs)
			}
			// Keyed by tab name, so tabs sharing a name keep only the last registry.
			wrapperPackageMap[name] = wrapperPackage
		}
	}

	private fun onTabMenuItemClick(bean: ECHomeAppletBean, item: MenuItem?): Boolean {
		currentTabBean = bean
		appId = currentTabBean.appId
		if (!appId.isNullOrEmpty()) {
			tabViewModel.loadApplet(appId.orEmpty())
		}
		return false
	}

	private fun onLoadStateChanged(integer: Int?) {
		when (integer) {
			// 页面加载完成
			1 -> {
				// isPageReady is never reset here, so later scripts run immediately.
				isPageReady = true
				if (!pendingScript.isNullOrEmpty()) {
					Logger2.tag("EC_Tab").info(LogFormatter.format("evaluate script $pendingScript"))
					switchWrapperPackage()
					wvContainer.evaluateJavascript(pendingScript!!, null)
					pendingScript = null
				}
			}
		}
	}

	override fun observeData() {
		// A launch URL loads the base page, then starts loading the current tab's applet.
		viewModel.launchUrlLiveData.observe(this) { loadTabUrl(it) }
		tabViewModel.urlLiveData.observe(this) { initToolbarScript(it) }
		tabViewModel.progressLiveData.observe(this) { onProgressChanged(it) }
		tabViewModel.errorLiveData.observe(this) { onLoadError(it) }
		tabViewModel.detailLiveData.observe(this) { onDetailLoaded(it) }
	}

	override fun innerObserveViewState(viewModel: LoadingViewModel) {
		// Passes the registered template function down so it takes precedence in loadApplet.
		super.innerObserveViewState(viewModel)
		(viewModel as? AppletViewModel)?.templateParamsFun = registerTemplateParamsFun
	}

	private fun onLoadError(it: Exception) {
		multiStateErrorLayout.setDesc(it.message)
	}

	private fun onDetailLoaded(it: ECAppletDetailEntity) {
		if (!it.icon.isNullOrEmpty()) {
			multiStateLoadingLayout.loadIcon(it.icon!!)
		}
	}

	private fun onProgressChanged(it: Float) {
		// Checks the base viewModel's state, not tabViewModel's.
		if (viewModel.viewStateLiveData.value == ViewState.LOADING) {
			multiStateLoadingLayout.setProgress(it)
		}
	}

	private val wrapperPackageMap = HashMap<String, ApiRegistry>()
	private fun switchWrapperPackage() {
		// Observers are removed first; if no registry exists for the tab name, they stay removed.
		apiEventDelegator?.removeObservers()
		if (wrapperPackageMap[currentTabBean.name] != null) {
			wrapperPackage = wrapperPackageMap[currentTabBean.name]!!
			apiEventDelegator?.initApis(wrapperPackage!!)
			wvContainer.bindApiRegistry(wrapperPackage)
			apiEventDelegator?.observeEvents()
		}
	}

	private fun loadTabUrl(it: String) {
		wvContainer.loadUrl(it)
		appId = currentTabBean.appId
		if (!appId.isNullOrEmpty()) {
			tabViewModel.loadApplet(appId.orEmpty())
		}
	}

	private fun initToolbarScript(it: String) {
		val bean = tabViewModel.ecConfig
		// Missing config values become empty strings in the script.
		val tabIndex = bean?.tab?.index.orEmpty()
		val tabTitle = bean?.tab?.title.orEmpty()
		val appName = bean?.tab?.key.orEmpty()
		val appEnv = "native://$appName"
		// For js "main.umd.js", mainJs is "main"; without ".umd", the whole name is kept.
		val mainJs = bean?.tab?.js.orEmpty().substringBefore(".umd")
		AssetPreloader.fileIndex[appEnv] = it.replace("file://", "").replace("index.html", bean?.tab?.js.orEmpty())
		val script = "javascript:_initLibrary('$tabIndex', '$appEnv', '$mainJs', '$tabTitle')"
		pendingScript = script
		// If the page is not ready, the script stays pending and onLoadStateChanged switches the
		// registry and runs it later.
		if (isPageReady) {
			// 如果在这里切换了，但是页面没有加载完成，在页面加载完成的回调中再次切换一次
			switchWrapperPackage()
			wvContainer.evaluateJavascript(script, null)
			pendingScript = null
		}
		// The container is cleared first so that repeated URLs leave only one scan button.
		toolbarBinding.flRightContainer.removeAllViews()
		toolbarHelper.addRightTextView("扫一扫", -1).setOnClickListener {
			onScanClick(it)
		}
	}

	private fun onScanClick(it: View?) {
		val scanDelegator = DelegatorHub.scanDelegator
		scanDelegator?.startScan(context, null) { scanResult: String ->
			if (URLUtil.isValidUrl(scanResult) || scanResult.startsWith("h5://")) {

				val intent = Intent(context, ECWebActivity::class.java).apply {
					putExtra("pageUrl", scanResult)
				}

				startActivity(intent)
			} else {
				Logger2.tag("EC").error(LogFormatter.format("invalid scan result >> $scanResult"))
			}
		}
	}

	override fun providePageSettings(): PageSettings {
		// Root page without the delegate.
		return PageSettings(needDelegate = false, isRootPage = true)
	}


	private fun closeSelf() {
		if (activity is ECWebActivity) {
			(activity as ECWebActivity).pop()
		} else {
			activity?.finish()
		}
	}

	override fun onFragmentBackPressed(): Boolean {
		return false
	}
}
