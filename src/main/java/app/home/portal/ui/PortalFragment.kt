/*
 * Portal tab screen that reads its tab guid, asks the view model for the portal detail, and
 * renders it inside the layout supplied by the base loading view. Setup builds the toolbar header
 * and quick-entry panels, a pull-to-refresh card area and a child portal-switching panel. Detail
 * updates then go either to an embedded small-screen page or to card rendering. Save results
 * decide which status placeholder to show, and card list updates go straight to the card view. The
 * fields lastPageUrl, backgroundUrl and cachedPageUrl remember what was last applied so repeated
 * updates skip reloads. EventBus registration in initView is paired with unregistration in
 * onDestroyView.
 */
package app.home.portal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import app.common.ConfigStore
import platform.core.base.common.ui.ToastUtil
import app.event.MessageEvent
import app.contact.fragment.NoDataFragment
import app.loading.BaseLoadingView
import app.popup.DialogUtils
import app.portal.card.PortalChildView
import app.portal.card.PortalDetailView
import app.portal.card.PortalHeaderView
import app.portal.card.QuickEntryView
import app.ui.binding.PortalModuleBinding
import app.util2.PageJumper
import app.valvirio.auth.AppUrls
import com.quaralia.app.R
import com.quaralia.app.view.EditCardActivity
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.valvirio.features.main.WplMainActivity
import com.quaralia.valvirio.features.main.portal.bean.WplCardBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalDetailBean
import com.quaralia.valvirio.service.provider.IWplMainViewServiceProvider
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import app.home.portal.callback.PortalCallbackHolder
import app.frame.page.web.settings.PageSettings
import portal.viewmodel.PortalViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import service.locator.ServiceLocator

/**
 * Registered with the page router under this path, the same way the status fragments below are
 * built by path.
 */
@Route(path = "/fragment/mainmodule")
open class PortalFragment : BaseLoadingView() {

    /**
     * Inflated lazily without a parent; initView moves its refreshLayout into the base content
     * container.
     */
    val binding: PortalModuleBinding by lazy {
        PortalModuleBinding.inflate(LayoutInflater.from(context))
    }

    val viewModel: PortalViewModel by generateViewModel { PortalViewModel::class.java }

    private val mainViewService =
        ServiceLocator.getService(IWplMainViewServiceProvider::class.java)
    val pageJumpService =
        ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)

    /**
     * Read from the "tabguid" argument in initData; callers can read it but only this class sets
     * it.
     */
    var tabGuid = ""
        private set
    /**
     * Last background image URL applied; applyBackground compares against it so the same image is
     * not loaded twice.
     */
    var backgroundUrl = ""
    /**
     * Page URL currently embedded in the small-screen container; renderCards clears it so a later
     * switch back to a small-screen portal reloads the page.
     */
    private var lastPageUrl = ""
    var leftPanel: PortalChildView? = null
        private set
    private var rightPanel: QuickEntryView? = null
    private var cardAdapter: PortalDetailView? = null

    /**
     * Created on the first showNoDataStatus call and only toggled visible afterwards;
     * handlePortalDetail hides it on every detail update.
     */
    var noDataContainer: FrameLayout? = null
    var noCardContainer: FrameLayout? = null
    private var portalChangeContainer: FrameLayout? = null
    var portalListFragment: PortalFragment2? = null
        private set
    private var pageFragment: Fragment? = null
    /**
     * Backing value for tabPageUrl, filled on first read.
     */
    private var cachedPageUrl = ""

    /**
     * Resolved once: resolvePageUrl always appends "?tabguid=", so the result is never blank and
     * later reads reuse the first value, including the tabGuid it captured then.
     */
    val tabPageUrl: String
        get() {
            if (cachedPageUrl.isBlank()) {
                cachedPageUrl = resolvePageUrl()
            }
            return cachedPageUrl!!
        }

    override fun enableRefresh(): Boolean = true

    /**
     * The toolbar is shown and page caching is turned off on top of the base settings.
     */
    override fun providePageSettings(): PageSettings {
        return super.providePageSettings().apply {
            setToolbarVisible(true)
            setCacheEnabled(false)
        }
    }

    /**
     * Order matters: tabGuid must be set before setupPortalFragment2 passes it in the panel's
     * arguments, and appGuid must be set before the cache load and reload use it.
     */
    override fun initData() {
        tabGuid = arguments?.getString("tabguid") ?: ""
        viewModel.appGuid = tabGuid
        viewModel.initCache()
        viewModel.reloadPortalDetail()
        setupPortalFragment2()
    }

    override fun initView() {
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated view
        // setup from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        toolbarHelper.setNavVisible(true)

        // Toolbar布局
        toolbarHelper.toolbarBinding.leftContainer.layoutParams.width = 0
        constrainToolbar(
            toolbarHelper.toolbarBinding.leftContainer.id,
            toolbarHelper.toolbarBinding.rightContainer.id
        )

        // 头部卡片区域
        leftPanel = mainViewService.createHeaderView(
            toolbarHelper.toolbarBinding.leftContainer, this
        )
        // An icon tap opens the main activity's drawer only when the page jump service declines to
        // handle the jump.
        leftPanel?.onCardEvent(object : PortalHeaderView.PortalClickListener {
            override fun onIconClicked() {
                if (!pageJumpService.canJumpToPage(this@PortalFragment)) {
                    (activity as? WplMainActivity)?.openDrawer()
                }
            }

            override fun onTitleClicked() {
                val detail = viewModel.portalDetailLiveData.value
                // Multi-catalog portals open a selection page with the catalog appended, e.g.
                // "...?tabguid=T" becomes "...?tabguid=T&catalogguid=C". The stored callback
                // switches to whatever portal that page returns. Other portals toggle the inline
                // switch panel instead.
                if (detail?.isUseMultiCatalog() == true) {
                    val catalog = detail.currentPortal?.catalogguid ?: ""
                    PageJumper.openUrlDirect(
                        this@PortalFragment,
                        "${tabPageUrl}&catalogguid=$catalog"
                    )
                    PortalCallbackHolder.callback = { portal ->
                        viewModel.switchPortal(portal)
                    }
                } else {
                    portalListFragment?.togglePanel()
                }
            }
        })

        leftPanel?.hideDialog()

        // 右侧快捷应用入口
        rightPanel = mainViewService.createBottomView(
            toolbarHelper.toolbarBinding.rightContainer, this
        )

        // The toolbar layout leaves the root, and the refresh layout joins the content container
        // with height 0. constrainContainer then sizes it between fl_toolbar_extra and the parent
        // bottom.
        rootBinding.root.removeView(toolbarHelper.toolbarBinding.toolbarLayout)
        rootBinding.contentContainer.addView(binding.refreshLayout, ViewGroup.LayoutParams(-1, 0))
        constrainContainer(R.id.crl_container, R.id.fl_toolbar_extra)

        binding.refreshLayout.setEnableRefresh(true)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reloadPortalDetail()
        }

        // 卡片区域
        cardAdapter = mainViewService.createOverlayView(binding.llCardContainer, this)

        // Launched with CARD_EDIT_REQ_CODE so onActivityResult can refresh cards after a
        // successful edit.
        binding.editCardButton.setOnClickListener {
            val portal = viewModel.currentPortal
            EditCardActivity.start(
                this,
                portal?.portalguid,
                tabGuid,
                CARD_EDIT_REQ_CODE
            )
        }
    }

    override fun observeData() {
        viewModel.portalDetailLiveData.observe(this) { detail ->
            handlePortalDetail(detail)
        }
        viewModel.resultLiveData.observe(this) { result ->
            handleSaveResult(result)
        }
        viewModel.cardListLiveData.observe(this) { cardlist ->
            handleCardsUpdated(cardlist)
        }
    }

    /**
     * Refresh and loading indicators are stopped first so they also end on the deleted-portal
     * path, which returns before anything is rendered. Confirming that dialog asks the view model
     * to refresh the portal.
     */
    private fun handlePortalDetail(detail: WplPortalDetailBean) {
        binding.refreshLayout.finishRefresh()
        hideLoading()
        noDataContainer?.visibility = View.GONE

        val isDeleted = detail.isDelete() || detail.isCatalogDelete()
        if (isDeleted) {
            DialogUtils.showConfirmDialog(
                activity,
                getString(R.string.prompt),
                getString(if (detail.isDelete()) R.string.module_portal_deleted else R.string.module_catalog_deleted),
                false
            ) { _, _ ->
                viewModel.refreshPortal()
            }
            return
        }

        leftPanel?.updateChildItem(detail.currentPortal, detail.isSinglePortal())
        applyBackground(detail.currentPortal)
        // Tells the switch panel which portal is current.
        portalListFragment?.portalGuid = detail.currentPortal?.portalguid ?: ""

        // Quick entries are replaced only when the detail flags a change; otherwise the right
        // panel keeps its previous list.
        if (detail.quickChange) {
            rightPanel?.updateQuickEntries(detail.quicklist)
        }

        // Small-screen portals embed a single page; all others show the card list.
        if (detail.currentPortal?.isSmallScreen() == true) {
            showSmallScreenPage(detail)
        } else {
            renderCards(detail)
        }

        binding.editCardButton.visibility =
            if (detail.canOrder) View.VISIBLE else View.GONE
    }

    /**
     * On success, a missing current portal shows the full no-data placeholder and an existing
     * portal shows the no-card placeholder. The toast is shown in both cases with whatever message
     * came back.
     */
    private fun handleSaveResult(result: Pair<Boolean, String?>) {
        hideLoading()
        binding.refreshLayout.finishRefresh()
        portalListFragment?.hidePanel()

        if (result.first) {
            val portal = viewModel.currentPortal
            if (portal == null) {
                showNoDataStatus()
            } else {
                showNoCardStatus()
            }
        }

        ToastUtil.showToast(result.second)
    }

    private fun handleCardsUpdated(cardlist: List<WplCardBean>) {
        cardAdapter?.updateApplicationCards(cardlist)
    }

    /**
     * Adds a FrameLayout of height 0 below fl_toolbar_extra and hosts PortalFragment2 in it.
     * Opening or closing the panel drives the header's loading state, and choosing a child shows
     * loading before the view model switches portal.
     */
    open fun setupPortalFragment2() {
        portalChangeContainer = FrameLayout(context).apply {
            id = R.id.fl_portal_change
        }
        rootBinding.contentContainer.addView(portalChangeContainer!!, ViewGroup.LayoutParams(-1, 0))
        constrainContainer(R.id.fl_portal_change, R.id.fl_toolbar_extra)

        portalListFragment = PortalFragment2().apply {
            arguments = Bundle().apply { putString("tabguid", tabGuid) }
            callback = object : PortalFragment2.PortalPanelListener {
                override fun onPanelStateChanged(isOpen: Boolean) {
                    leftPanel?.setLoading(isOpen)
                }

                override fun onChildSelected(portal: WplPortalChildrenBean) {
                    showLoading()
                    this@PortalFragment.viewModel.switchPortal(portal)
                }
            }
        }

        childFragmentManager.beginTransaction().apply {
            add(R.id.fl_portal_change, portalListFragment!!)
            portalChangeContainer?.visibility = View.VISIBLE
        }.commit()
    }

    /**
     * The first call covers the whole root with a container and adds the router-built status
     * fragment with status 3, whose retry click reloads the detail. Later calls only make that
     * container visible again.
     */
    open fun showNoDataStatus() {
        if (noDataContainer == null) {
            noDataContainer = FrameLayout(context).apply {
                id = R.id.fl_tab_no_data_status
            }
            rootBinding.root.addView(noDataContainer, ViewGroup.LayoutParams(-1, -1))

            val statusFrag = PageRouter.getsInstance()
                .build("/fragment/mainstatus")
                .withInt("status", 3)
                .navigation() as NoDataFragment

            statusFrag.setClickListener { onRetryClick(it) }

            childFragmentManager.beginTransaction().apply {
                add(R.id.fl_tab_no_data_status, statusFrag)
            }.commit()
        } else {
            noDataContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * Card views are cleared on every call. The placeholder is built once, with status 2, and sits
     * below fl_toolbar_extra inside the content container.
     */
    open fun showNoCardStatus() {
        binding.llCardContainer.removeAllViews()
        if (noCardContainer == null) {
            noCardContainer = FrameLayout(context).apply {
                id = R.id.fl_portal_no_card_status
            }
            rootBinding.contentContainer.addView(noCardContainer!!, ViewGroup.LayoutParams(-1, 0))
            val statusId = R.id.fl_portal_no_card_status
            val anchorId = R.id.fl_toolbar_extra
            constrainContainer(statusId, anchorId)

            val statusFrag = PageRouter.getsInstance()
                .build("/fragment/mainstatus")
                .withInt("status", 2)
                .navigation()

            childFragmentManager.beginTransaction().apply {
                add(statusId, statusFrag as Fragment)
                noCardContainer?.visibility = View.VISIBLE
            }.commit()
        } else {
            noCardContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * Cached detail is ignored. A new page URL rebuilds the embedded fragment with its own toolbar
     * and refresh turned off, and a blank URL falls back to the no-card placeholder. The same URL
     * again only sends "onRefresh" to the existing web fragment, e.g. "A" then "A" loads once and
     * refreshes once.
     */
    open fun showSmallScreenPage(detail: WplPortalDetailBean) {
        if (detail.isCache) return

        noCardContainer?.visibility = View.GONE
        binding.smallScreenContainer.visibility = View.VISIBLE
        binding.cardContainer.visibility = View.GONE

        val pageChanged = lastPageUrl != detail.currentPortal?.pageurl
        if (pageChanged) {
            lastPageUrl = detail.currentPortal?.pageurl ?: ""
            if (lastPageUrl.isBlank()) {
                showNoCardStatus()
            } else {
                pageFragment = PageJumper.getApplicationFragment(
                    detail.currentPortal?.pageurl ?: "", ""
                )
                (pageFragment as? ECWebFragment)?.pageSettingsBean
                    ?.setToolbarVisible(false)
                (pageFragment as? ECWebFragment)?.pageSettingsBean
                    ?.setRefreshEnabled(false)

                childFragmentManager.beginTransaction()
                    .replace(R.id.fl_small_screen, pageFragment!!)
                    .commit()
            }
        } else {
            (pageFragment as? ECWebFragment)?.apiEventDelegator
                ?.dispatchEvent("onRefresh", null)
        }
    }

    /**
     * A null portal leaves the background untouched. A blank URL restores the base color, and a
     * URL that differs from the last one clears the background and loads the image. The URL is
     * recorded even when blank, so a later image always loads.
     */
    open fun applyBackground(portal: WplPortalChildrenBean?) {
        if (portal != null) {
            val imgUrl = portal.backgroundimgurl
            if (imgUrl.isBlank()) {
                rootBinding.root.setBackgroundResource(R.color.base_bg)
            } else if (backgroundUrl != imgUrl) {
                rootBinding.root.background = null
                val imageLoader = app.common.ServiceLocator.delegateService
                imageLoader.loadBackground(activity, rootBinding.root, imgUrl, R.color.base_bg)
            }
            backgroundUrl = imgUrl
        }
    }

    /**
     * lastPageUrl is reset before the cache check, so even cached detail forces the next
     * small-screen page to reload. A non-empty list is handed to the card view, and any
     * application cards get corner tips from the view model.
     */
    open fun renderCards(detail: WplPortalDetailBean) {
        lastPageUrl = ""

        if (detail.isCache) return

        if (detail.cardlist.isEmpty()) {
            showNoCardStatus()
        } else {
            noCardContainer?.visibility = View.GONE
            binding.smallScreenContainer.visibility = View.GONE
            binding.cardContainer.visibility = View.VISIBLE

            cardAdapter?.onPortalDetail(detail)

            val payCardList = detail.cardlist.filter { it.isApplicationCard() }
            if (payCardList.isNotEmpty()) {
                viewModel.applyCornerTips(payCardList)
            }
        }
    }

    /**
     * Only a successful return from the card editor started in initView triggers a card refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CARD_EDIT_REQ_CODE) {
            viewModel.refreshCards()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView; once unregistered, the isRegistered check lets
        // a recreated view register again.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the header panel can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMsg(message: MessageEvent) {
        // Event codes that the header panel reacts to
        when (message.type) {
            4098, 28673, 36880, 36881, 36866 -> {
                leftPanel?.showEmptyState()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads application cards each time the screen resumes; the result reaches the card view
        // through cardListLiveData.
        viewModel.loadApplicationCards()
    }

    /**
     * Starts from a clone of the toolbar's current constraints, so only these two links change,
     * and links the two containers end-to-start in both directions.
     */
    open fun constrainToolbar(startId: Int, endId: Int) {
        val cs = ConstraintSet().apply {
            clone(toolbarHelper.toolbarBinding.toolbarLayout)
            connect(startId, ConstraintSet.END, endId, ConstraintSet.START)
            connect(endId, ConstraintSet.START, startId, ConstraintSet.END)
        }
        cs.applyTo(toolbarHelper.toolbarBinding.toolbarLayout)
    }

    /**
     * The view's top goes to the anchor's bottom and its bottom to the parent's bottom. With
     * height 0 it fills the space in between.
     */
    open fun constrainContainer(startId: Int, endId: Int) {
        val cs = ConstraintSet().apply {
            clone(rootBinding.contentContainer)
            connect(startId, ConstraintSet.TOP, endId, ConstraintSet.BOTTOM)
            connect(startId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        cs.applyTo(rootBinding.contentContainer)
    }

    private fun onRetryClick(view: View) {
        showLoading()
        viewModel.reloadPortalDetail()
    }

    /**
     * A configured URL wins. Otherwise the REST base is cut after the slash that starts "/rest/",
     * e.g. "x/app/rest/y" gives "x/app/", and if "/rest/" is absent the base becomes empty. The
     * tab guid is always appended as the query.
     */
    open fun resolvePageUrl(): String {
        var url = ConfigStore.getString("custom_selectcatalog_pageurl")
        if (url.isBlank()) {
            val baseUrl = AppUrls.getPlatformRestUrl()
            val basePath = baseUrl.substring(0, baseUrl.indexOf("/rest/") + 1)
            url = basePath + getString(R.string.h5_portal_select)
        }
        return "$url?tabguid=$tabGuid"
    }
}

/**
 * Request code matched in onActivityResult to tell card-edit results apart.
 */
private const val CARD_EDIT_REQ_CODE = 3
