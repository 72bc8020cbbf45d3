/*
 * Builds and keeps up to date the card views of one portal page inside a container ViewGroup. A
 * portal detail either rebuilds every card or, when it carries an index diff, reuses existing
 * children by their old positions and creates fresh cards for the rest. Each card kind (Weex,
 * banner, application grid, web) has its own factory method; all of them share createLayoutParams
 * for margins, and the grid and web factories also share bindCardHeader for header styling and the
 * WplCardBean tag. Clicks lead to page jumps through PageJumper, and grid cards remember their
 * selected page per rowguid in pageIndexMap so that updates can restore it.
 */
package app.portal.card

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.applet.WebAppManager
import app.common.ConfigStore
import app.common.device.DensityUtil
import app.common.util.MessageTipUtil
import app.util2.LifecycleContexts
import app.util2.PageJumper
import com.quaralia.app.R
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.bean.BannerBean
import com.quaralia.app.widget.card.BannerCardView
import com.quaralia.app.widget.card.gridcard.GridCardView
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.ejs.api.StorageApi
import com.quaralia.ejs.bean.EJSBean
import com.quaralia.ejs.view.cardview.ExpandableWebCardView
import com.quaralia.ejs.view.cardview.WebCardView
import com.quaralia.ui.widget.card.CardView
import com.quaralia.valvirio.features.main.portal.bean.WplCardBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalDetailBean
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import app.host.HostActivity
import service.locator.ServiceLocator

/**
 * Receives portal detail and application updates through the two PortalDetailView overrides. Most
 * members are open so that subclasses can change how cards are built. createWebCard casts
 * lifecycleOwner to Fragment to get its child fragment manager.
 */
open class PortalCardPresenter(
    val container: ViewGroup, val lifecycleOwner: HostActivity
) : PortalDetailView {
    /**
     * Looked up once, at construction; only openBanner uses it, to decide whether a login-gated
     * banner opens.
     */
    private val pageJumpService =
        ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)
    /**
     * Resolved from the lifecycle owner on first access, not at construction, and then cached.
     */
    private val contextLazy: Context by lazy {
        LifecycleContexts.findContext(lifecycleOwner)
    }
    /**
     * Read from the fragment's "tabguid" argument. It falls back to an empty string when there is
     * no fragment or no such argument. It is passed to every portal entrance jump.
     */
    private val tabGuidLazy: String by lazy {
        LifecycleContexts.findFragment(lifecycleOwner)?.arguments?.getString("tabguid")
            ?: ""
    }
    /**
     * Maps a card's rowguid to the grid page last selected for it. The listener set in
     * bindPageChangeListener writes it, and rebinding reads it back. Entries are never removed
     * here.
     */
    var pageIndexMap = HashMap<String, Int>()

    val context: Context
        get() = contextLazy
    val tabGuid: String
        get() = tabGuidLazy

    /**
     * With an indexDiff the cards are updated in place, honouring the order flag; without one
     * every card is rebuilt through addCards.
     */
    override fun onPortalDetail(portalDetail: WplPortalDetailBean) {
        portalDetail.run {
            indexDiff?.run {
                updateCardViews(
                    this, cardlist, isOrder, currentPortal
                )
            } ?: addCards(cardlist, currentPortal)
        }
    }

    /**
     * Each child's tagged WplCardBean is compared by rowguid against every new bean. Only
     * GridCardView children are updated: they get the new bean as their tag, a refreshed app list,
     * and a rebound page listener, which also restores the saved page. If two new beans share a
     * rowguid, both are applied in list order and the last one wins.
     */
    override fun updateApplicationCards(cardDetailBeans: List<WplCardBean>) {
        container.run {
            repeat(childCount) {
                getChildAt(it).run {
                    val cardDetailBean = (getTag(R.id.card_view_details) as? WplCardBean)
                    cardDetailBeans.forEach { newCardBean ->
                        if (cardDetailBean?.rowguid == newCardBean.rowguid && this is GridCardView) {
                            setTag(R.id.card_view_details, newCardBean)
                            refreshAppBeans(newCardBean.applicationlist)
                            bindPageChangeListener(this, newCardBean)
                        }
                    }
                }
            }
        }
    }

    open fun openBanner(bannerBean: BannerBean) {
        // 跳转
        if ("-1" != bannerBean.clicktype) {
            // A needlogin of "1" opens the entrance only when canJumpToPage returns false. Any
            // other value opens it directly.
            val needLogin = "1" == bannerBean.needlogin
            if (needLogin) {
                if (!pageJumpService.canJumpToPage(lifecycleOwner)) {
                    PageJumper.openEntrance(lifecycleOwner, bannerBean)
                }
            } else {
                PageJumper.openEntrance(lifecycleOwner, bannerBean)
            }
        }
    }

    /**
     * Handles a grid item tap. It passes no extras, and passes an empty portal guid when there is
     * no current portal.
     */
    private fun openApplication(
        application: ApplicationBean,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ) {
        PageJumper.openPortalEntrance(
            lifecycleOwner, application, null, tabGuid, currentPortal?.portalguid
                ?: "",
            cardBean.rowguid
        )
    }

    /**
     * Opens the card's right corner entrance with the extra isportalcard=1, along with the tab
     * guid, the portal guid and the card's rowguid.
     */
    open fun openCardEntrance(cardBean: WplCardBean, currentPortal: WplPortalChildrenBean?) {
        val bean = cardBean.rightCornerEntrance
        val extrasMap = HashMap<String, Any>()
        extrasMap["isportalcard"] = 1
        PageJumper.openPortalEntrance(
            lifecycleOwner, bean, extrasMap, tabGuid, currentPortal?.portalguid
                ?: "", cardBean.rowguid
        )
    }

    /**
     * indexDiff maps each new position to the child's old position. SparseIntArray returns 0 for a
     * missing key, so an unmapped position is treated as old position 0. In order mode every child
     * is detached and views are re-added one per entry. Otherwise children stay attached and are
     * replaced position by position.
     */
    open fun updateCardViews(
        indexDiff: SparseIntArray, cardInfos: List<WplCardBean>, isOrder: Boolean,
        currentPortal: WplPortalChildrenBean?
    ) {
        // Captured before the loop because order mode empties the container.
        val childCount = container.childCount
        // Keep the current children; in order mode they are detached so they can be re-added
        val bufferViews = arrayOfNulls<View>(childCount)
        // Walking from the end means removeViewAt(i) never shifts the indexes of children not yet
        // visited.
        for (i in childCount - 1 downTo 0) {
            if (isOrder) {
                bufferViews[i] = container.getChildAt(i)
                container.removeViewAt(i)
            } else {
                bufferViews[i] = container.getChildAt(i)
            }
        }
        cardInfos.forEachIndexed { index, cardBean ->
            val originIndex = indexDiff[index]
            var reused = false
            // Example: with childCount 3 and indexDiff {0→2}, the old third child is considered
            // for position 0, while an old index of -1 or 3 means there is no old view to reuse.
            if (originIndex in 0 until childCount) {
                val cardView = bufferViews[originIndex]
                when (cardView) {
                    is CardView -> {
                        if (!isOrder) {
                            // Outside order mode only web cards whose page is already loaded are
                            // kept. Other CardViews fall through and are replaced by a fresh card.
                            if (cardView is WebCardView && cardView.isPageLoaded) {
                                // Outside order mode the old view is kept only where it already
                                // sits at this position.
                                reused = originIndex == index
                                // The slot is cleared so that no later entry can claim the same
                                // old view.
                                bufferViews[originIndex] = null
                                createLayoutParams(
                                    index, cardBean, currentPortal
                                ).apply {
                                    cardView.setCardMargins(
                                        leftMargin, topMargin, rightMargin, bottomMargin
                                    )
                                }
                            }
                        } else {
                            // Views are added in ascending index order into an emptied container,
                            // and each entry adds exactly one view. So index always equals the
                            // current child count here.
                            container.addView(cardView, index)
                            reused = true
                            bufferViews[originIndex] = null
                            createLayoutParams(index, cardBean, currentPortal).apply {
                                cardView.setCardMargins(
                                    leftMargin, topMargin, rightMargin, bottomMargin
                                )
                            }
                        }
                    }
                    is ECWeexCardView -> {
                        if (!isOrder) {
                            // A kept Weex card gets a refresh event instead of being rebuilt.
                            cardView.callEvent("OnPullRefresh", null)
                            reused = originIndex == index
                            bufferViews[originIndex] = null
                            createLayoutParams(
                                index, cardBean, currentPortal
                            ).apply {
                                cardView.layoutParams = this
                            }
                        } else {
                            container.addView(cardView, index)
                            bufferViews[originIndex] = null
                            // Weex cards take the layout params whole, whereas CardViews take only
                            // the margins through setCardMargins.
                            cardView.layoutParams = createLayoutParams(index, cardBean, currentPortal)
                            reused = true
                        }
                    }
                    else -> {
                    }
                }
            }
            // Outside order mode the child at this position is replaced by a fresh card unless it
            // was kept above. A Weex child's SDK instance is destroyed before the view is removed.
            if (!reused && !isOrder && index < container.childCount) {
                val existingView = container.getChildAt(index)
                if (existingView is ECWeexCardView) {
                    (existingView).destroySdkInstance()
                }
                // Removal shifts later children down by one, and addCardView below then fills the
                // same index, so the child count stays unchanged.
                container.removeViewAt(index)
            }
            // A new card is added for every entry that did not keep its old view, so each position
            // in cardInfos always gets a view.
            if (!reused) {
                addCardView(index, cardBean, currentPortal)
            }
        }
        // Detached Weex cards that were not re-added are destroyed.
        if (isOrder) {
            // Weex cards that were detached but not re-added are destroyed. Other unclaimed views
            // are simply dropped.
            bufferViews.forEach { (it as? ECWeexCardView)?.destroySdkInstance() }
        }
        // Clears the array so it keeps no references to views.
        bufferViews.fill(null)
    }

    /**
     * Full rebuild: all children are removed, then one view is added per card in list order.
     */
    open fun addCards(
        cardInfos: List<WplCardBean>,
        currentPortal: WplPortalChildrenBean?
    ) {
        container.removeAllViews()
        cardInfos.forEachIndexed { index: Int, cardBean: WplCardBean ->
            addCardView(index, cardBean, currentPortal)
        }
    }

    /**
     * The first matching branch decides the view type. A mini H5 card with a Weex URL becomes a
     * Weex card; one with any other URL falls through to a web card. A banner card with an empty
     * list can only become a web card or the blank View, which keeps one child per entry so
     * indexes stay aligned.
     */
    open fun addCardView(
        index: Int,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ) {
        val cardView: View = when {
            cardBean.isMiniH5Card() && WebAppManager.isWeexUrl(cardBean.minih5) -> {
                createWeexCard(index, cardBean, currentPortal)
            }

            cardBean.isBannerCard() && !cardBean.bannerlist.isNullOrEmpty() -> {
                createBannerCard(index, cardBean, currentPortal)
            }

            cardBean.isApplicationCard() -> {
                createApplicationCard(index, cardBean, currentPortal)
            }

            cardBean.isNormalWebCard() || cardBean.isFoldableWebCard() || cardBean.isCustomWebCard() || cardBean.isMiniH5Card() -> {
                createWebCard(index, cardBean, currentPortal)
            }

            else -> {
                // The placeholder carries no card tag, so updateApplicationCards ignores it.
                View(context)
            }
        }
        container.addView(cardView, index)
    }

    open fun createWeexCard(
        index: Int,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ): View = ECWeexCardView(context, lifecycleOwner).apply {
        setBackgroundColor(cardBean.backgroundColor)
        loadCard(cardBean.minih5)
        setCornerRadius(cardBean.radiusPxValue.toFloat())
        layoutParams = createLayoutParams(index, cardBean, currentPortal)
    }

    /**
     * The bottom margin is half the portal's cardSpace; the top margin is firstCardTop for the
     * first card and the same half for the others. Example: with cardSpace 20, each card has a
     * bottom margin of 10 and the next card a top margin of 10, giving a gap of 20. Integer
     * division makes cardSpace 15 give 7+7=14. Without a portal all vertical margins are 0. Width
     * -1 is MATCH_PARENT.
     */
    open fun createLayoutParams(
        index: Int, cardBean: WplCardBean, currentPortal: WplPortalChildrenBean?
    ): LinearLayout.LayoutParams {
        val marginBottom = currentPortal?.run {
            cardSpace / 2
        } ?: 0
        val marginTop = currentPortal?.run {
            if (index == 0) {
                firstCardTop
            } else {
                marginBottom
            }
        } ?: 0
        val height = cardBean.defaultHeightPxValue
        return LinearLayout.LayoutParams(-1, height).apply {
            setMargins(
                cardBean.marginLeft, marginTop, cardBean.marginRight, marginBottom
            )
        }
    }

    open fun createBannerCard(
        index: Int,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ): View {
        // Non-null is assumed because addCardView only calls this for a non-empty bannerlist.
        val banners = cardBean.bannerlist!!
        for (banner in banners) {
            // A banner with needlogin "2" takes the card-level isclickneedlogin value as a string.
            // This changes the shared beans in place, before openBanner reads them.
            if (banner != null && banner.needlogin == "2") {
                banner.needlogin = cardBean.isclickneedlogin.toString()
            }
        }
        // Only the last constructor argument differs: it is true when there is more than one
        // banner.
        return (if (banners.size > 1) {
            BannerCardView(context, Gravity.END, 2, true)
        } else {
            BannerCardView(context, Gravity.END, 2, false)
        }).apply {
            setData(banners)
            imageBanner.apply {
                setAutoPlay(false)
                setBannerIndicatorGravity(-1)
                setIndicatorColor(R.color.grey_dde1e7)
                start()
            }
            setOnBannerItemClick { openBanner(it) }
            val bannerDuring = MessageTipUtil.parseInt(cardBean.bannerduring)
            imageBanner.apply {
                // Only a positive parsed duration replaces the banner's play and scroll durations.
                if (bannerDuring > 0) {
                    setPlayDuration(bannerDuring.toLong())
                    setScrollDuration(bannerDuring.toLong())
                }
            }
            headerViewHolder.setVisibility(View.GONE)
            setCardRadius(cardBean.radius)
            setCardBackgroundColor(cardBean.backgroundColor)
            setCardContentHeight(cardBean.defaultHeightPxValue)
            createLayoutParams(index, cardBean, currentPortal).apply {
                setCardMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            }
        }
    }

    /**
     * The "new" badge is shown when latestCreateTime differs from the value stored under
     * "<cardguid>_new_application_time". onGridRightButtonClick stores that value, so the badge
     * remains on every rebuild until the right button is tapped. prepareLayout runs after the span
     * count, line count and header have been set.
     */
    open fun createApplicationCard(
        index: Int,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ): View = (GridCardView(context)).apply {
        appBeans = cardBean.applicationlist
        setOnClickGridItem {
            openApplication(it, cardBean, currentPortal)
        }
        if (cardBean.latestCreateTime != null && cardBean.latestCreateTime != ConfigStore.getString(
                "${cardBean.cardguid}_new_application_time"
            )
        ) {
            markNewApplications()
        }
        setupGridCard(this, cardBean)
        bindCardHeader(this, cardBean, currentPortal)
        prepareLayout()
        createLayoutParams(index, cardBean, currentPortal).apply {
            setCardMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        }
        setOnClickRightBtnListener {
            onGridRightButtonClick(
                cardBean, this@apply, this@PortalCardPresenter, currentPortal, it
            )
        }
        setOnClickRightIvListener {
            // Simulates a tap on the header's right text button.
            onGridRightIconClick(this@apply, it)
        }
    }

    /**
     * Foldable and normal web cards show a header, so the height passed to the page load is the
     * default height minus the header height in px. Example: a default of 600 px with a 132 px
     * header loads the page at 468 px. Custom and mini H5 cards hide the header and load at the
     * full height. The foldable view itself still receives the full default and max heights.
     */
    open fun createWebCard(
        index: Int,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ): View {
        var cardHeight = cardBean.defaultHeightPxValue
        var maxHeight = cardBean.maxHeightPxValue
        val otherHeight = cardHeight - DensityUtil.dpToPx(CardView.getHeaderHeight())
        val pageInfo = EJSBean().apply {
            pageUrl = cardBean.contenturl
        }
        return when {
            cardBean.isFoldableWebCard() -> {
                val expandableCardView = ExpandableWebCardView(context, cardHeight, maxHeight)
                cardHeight = otherHeight
                expandableCardView
            }

            cardBean.isCustomWebCard() -> {
                WebCardView(context).apply {
                    headerViewHolder.setVisibility(View.GONE)
                }
            }

            cardBean.isMiniH5Card() -> {
                WebCardView(context).apply {
                    headerViewHolder.setVisibility(View.GONE)
                    // Mini H5 cards load minih5 with page style -1 instead of contenturl.
                    pageInfo.pageUrl = cardBean.minih5
                    pageInfo.pageStyle = -1
                }
            }

            else -> {
                cardHeight = otherHeight
                WebCardView(context)
            }
        }.apply {
            pageInfo.customUserAgent = "primordial"
            if (cardBean.isMiniH5Card()) {
                // Both loads need lifecycleOwner to be a Fragment, because they use its child
                // fragment manager.
                loadMiniH5Page(
                    (lifecycleOwner as Fragment).childFragmentManager,
                    pageInfo,
                    cardHeight
                )
            } else {
                loadPage(
                    (lifecycleOwner as Fragment).childFragmentManager,
                    pageInfo,
                    cardHeight
                )
            }
            setTag(R.id.card_view_big_card_title_txt, cardBean.cardname)
            bindCardHeader(this, cardBean, currentPortal)
            // The content height uses the full default height, even where the load used the
            // reduced cardHeight.
            setCardContentHeight(cardBean.defaultHeightPxValue)
            createLayoutParams(index, cardBean, currentPortal).apply {
                setCardMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            }
            setOnClickRightBtnListener {
                onCardRightButtonClick(
                    this@PortalCardPresenter, cardBean, currentPortal, it
                )
            }
            setOnClickRightIvListener {
                onCardRightIconClick(
                    this@PortalCardPresenter, cardBean, currentPortal, it
                )
            }
        }
    }

    /**
     * Both title colours go through Color.parseColor. An unparsable colour throws, the exception
     * is caught and printed, and the current colour is kept. Title sizes default to 12sp. The bean
     * tag is set last; updateApplicationCards uses it to match cards.
     */
    open fun bindCardHeader(
        cardView: CardView,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?
    ) {
        cardView.setHeadLeft1Icon(cardBean.lefticon)
        cardView.setHeadBtnLeft2Text(cardBean.lefttitle)
        cardView.setHeadRight1Icon(cardBean.righticon)
        cardView.setHeadBtnRight2Text(cardBean.righttitle)
        cardView.getHeaderViewHolder().qbtnLeft2.apply {
            try {
                if (!TextUtils.isEmpty(cardBean.lefttitlecolor)) {
                    setTextColor(Color.parseColor(cardBean.lefttitlecolor))
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                MessageTipUtil.parseInt(cardBean.lefttitlesize, 12).toFloat()
            )
        }
        cardView.getHeaderViewHolder().qbtnRight2.apply {
            try {
                if (!TextUtils.isEmpty(cardBean.righttitlecolor)) {
                    setTextColor(Color.parseColor(cardBean.righttitlecolor))
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                MessageTipUtil.parseInt(cardBean.righttitlesize, 12).toFloat()
            )
        }
        cardView.setCardRadius(cardBean.radius)
        cardView.setCardBackgroundColor(cardBean.backgroundColor)
        registerTemplate(cardBean, currentPortal)
        cardView.setTag(R.id.card_view_details, cardBean)
    }

    /**
     * Span count and max line count come from string resources, defaulting to 4 and 2.
     */
    open fun setupGridCard(gridCardView: GridCardView, cardBean: WplCardBean) {
        gridCardView.spanCount =
            MessageTipUtil.parseInt(context.getString(R.string.appCardRowNumber), 4)
        gridCardView.setMaxLineCount(
            MessageTipUtil.parseInt(context.getString(R.string.appCardLineNumber), 2)
        )
        // 设置高度
        if (cardBean.applicationlist.isNullOrEmpty() || cardBean.applicationlist!!.size > 4) {
            gridCardView.setCardContentHeight(cardBean.defaultHeightPxValue)
        } else {
            gridCardView.setCardContentHeight(
                DensityUtil.dpToPx(150f)
            )
        }
    }

    private fun onCardRightButtonClick(
        presenter: PortalCardPresenter,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?,
        qui: View,
    ) {
        presenter.openCardEntrance(cardBean, currentPortal)
    }

    private fun onCardRightIconClick(
        presenter: PortalCardPresenter,
        cardBean: WplCardBean,
        currentPortal: WplPortalChildrenBean?,
        qui: View
    ) {
        presenter.openCardEntrance(cardBean, currentPortal)

    }

    private fun onGridRightIconClick(gridCardView: GridCardView, qui: View) {
        gridCardView.headerViewHolder.qbtnRight2.callOnClick()
    }

    /**
     * Storing latestCreateTime means the badge is no longer shown when this card is rebuilt, and
     * clearNewBadge removes it from the current view right away. The entrance then opens as for
     * web cards.
     */
    private fun onGridRightButtonClick(
        cardBean: WplCardBean,
        gridCardView: GridCardView,
        presenter: PortalCardPresenter,
        currentPortal: WplPortalChildrenBean?,
        qui: View
    ) {
        if (cardBean.latestCreateTime != null) {
            ConfigStore.putString(
                "${cardBean.cardguid}_new_application_time", cardBean.latestCreateTime
            )
            gridCardView.clearNewBadge()
        }

        presenter.openCardEntrance(cardBean, currentPortal)

    }

    open fun bindPageChangeListener(
        gridCardView: GridCardView, cardBean: WplCardBean
    ) {
        val id = cardBean.rowguid
        val pageIndex = pageIndexMap[id] ?: 0
        val pageSize = gridCardView.pageCount

        // The saved index is clamped to the last page. Example: a saved page 3 with pageCount 2
        // becomes 1.
        gridCardView.currentPage = if (pageIndex >= pageSize) {
            pageSize - 1
        } else {
            pageIndex
        }

        // The rowguid captured at bind time keys every later selection, so a page chosen now is
        // restored on the next update.
        gridCardView.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pageIndexMap[id] = position
            }
        })
    }

    /**
     * Only mini H5 cards with a non-empty cardguid register. The function is keyed by cardguid and
     * fills placeholders in the string it receives. Example:
     * "a={{portalguid}}&b={{portalcardguid}}" with portal p1 and rowguid r9 becomes "a=p1&b=r9".
     * Without a current portal the portal placeholder becomes empty.
     */
    open fun registerTemplate(cardBean: WplCardBean, currentPortal: WplPortalChildrenBean?) {
        val cardID = if (cardBean.isMiniH5Card()) cardBean.cardguid else ""
        if (cardID.isNotEmpty()) {
            StorageApi.registerEpth5PlatformParamTemplateFun(cardID) {
                var result = it
                if (result.contains("{{portalguid}}")) {
                    result = result.replace("{{portalguid}}", currentPortal?.portalguid ?: "")
                }
                if (result.contains("{{portalcardguid}}")) result =
                    result.replace("{{portalcardguid}}", cardBean.rowguid)
                result
            }
        }
    }
}
