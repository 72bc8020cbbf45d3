/*
 * Shows a performance summary for one applet: a white toolbar with a back control, and a padded
 * vertical column holding three rows of two equal-width ECPerfItemView cells. initView builds the
 * toolbar and the cells and keeps each cell in a nullable field. initData then parses the applet
 * detail from the "detail" argument. It looks up a stored package size and a timing record by the
 * applet id and writes number and unit text into those fields, so the cells must already exist for
 * anything to appear. formatSize and formatTime both return a "number,unit" string, which the
 * callers split on the comma into the cell's two texts.
 */
package app.applet.info

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import app.common.AppContext
import app.common.device.DensityUtil
import app.download.AppTimingRecord
import app.storage2.JsonDbRepository
import app.ui.base.BaseViewModelFragment
import app.frame.page.web.settings.PageSettings
import com.quaralia.ec.R
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.about.ECPerfItemView
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Locale

class PerfAppletFragment : BaseViewModelFragment() {

    companion object {

        /**
         * The bundle becomes the fragment's arguments as given; initData reads its "detail" key as
         * ECAppletDetailEntity JSON.
         */
        fun newInstance(bundle: Bundle?): PerfAppletFragment {
            return PerfAppletFragment().apply { arguments = bundle }
        }
    }

    /**
     * Each cell field stays null until its row builder runs, and initData writes through safe
     * calls, so a missing cell is skipped rather than failing.
     */
    private var packageSizeView: ECPerfItemView? = null

    private var downloadCostView: ECPerfItemView? = null

    private var launchCostView: ECPerfItemView? = null

    private var whiteScreenCostView: ECPerfItemView? = null

    private var pageFinishCostView: ECPerfItemView? = null

    private var assetsNumberView: ECPerfItemView? = null

    override fun initView() {
        initToolbar()
        initContent()
    }

    override fun initData() {
        val detailJson = arguments?.getString("detail")
        // A missing or empty "detail" string leaves detail null.
        val detail = if (!detailJson.isNullOrEmpty())
            Gson().fromJson(detailJson, ECAppletDetailEntity::class.java)
        else null

        // The launched coroutine is a child of runBlocking, so initData returns only after every
        // cell below has been filled.
        runBlocking {
            launch {
                // A null detail or a null appid throws NullPointerException here, before any cell
                // is touched.
                val appId = detail!!.appid!!
                val db = JsonDbRepository.create(appId)
                val timingRecord = AppTimingRecord.getInstance().getRecord(detail.appid!!)

                // The stored size is parsed with toLong only when non-empty, and text that isn't
                // numeric throws NumberFormatException. For example, "1536" becomes "1.50,KB",
                // giving num "1.50" and unit "KB".
                db.query("perf_filesize")?.let {
                    if (it.isNotEmpty()) {
                        val sizeStr = formatSize(it.toLong());
                        sizeStr.split(",").let{
                            packageSizeView?.numStr = it[0]
                            packageSizeView?.unitStr = it[1]
                        }
                    }
                }

                //下载耗时
                formatTime(timingRecord!!.loadDuration).split(",").let{
                    // The download cell shows loadDuration. The !! on timingRecord throws if no
                    // record exists for the appid, and after it the later accesses are smart-cast
                    // as non-null.
                    downloadCostView?.numStr = it[0]
                    downloadCostView?.unitStr = it[1]
                }

                //页面渲染完毕耗时
                formatTime(timingRecord.sessionDuration).split(",").let{
                    // The page-finish cell shows sessionDuration.
                    pageFinishCostView?.numStr = it[0]
                    pageFinishCostView?.unitStr = it[1]
                }

                //白屏耗时
                formatTime(timingRecord.renderTime).split(",").let{
                    // The white-screen cell shows renderTime.
                    whiteScreenCostView?.numStr = it[0]
                    whiteScreenCostView?.unitStr = it[1]
                }

                // tempTime must be written before the launch cell below formats it. It is stored
                // on the record object itself: for example, session 800 plus render 200 gives
                // 1000, shown as "1000,ms".
                timingRecord?.let{
                    it.tempTime = it.sessionDuration+it.renderTime
                }

                //启动耗时
                formatTime(timingRecord.tempTime).split(",").let{
                    launchCostView?.numStr = it[0]
                    launchCostView?.unitStr = it[1]
                }

                //资源文件个数
                assetsNumberView?.numStr = timingRecord.status.toString()
                // The number text set just above is the record's status value; this fixed string
                // is its unit.
                assetsNumberView?.unitStr = "个"
            }
        }
    }

    override fun observeData() {
    }

    /**
     * Requests a visible toolbar and status-bar fitting for this page.
     */
    override fun providePageSettings(): PageSettings {
        return PageSettings(
            showToolbar = true,
            fitStatusBar = true,
        )
    }

    /**
     * Hides the default navigation and puts a compact back-mode ECPrimeAuxiliaryView in the
     * toolbar_left_a slot, whose left tap calls popWebActivity.
     */
    fun initToolbar() {
        toolbarHelper.apply {
            setToolbarBackgroundColor(Color.WHITE)
            setNavVisible(false)
            setTitle(getString(R.string.ec_perf_information))
            addLinearView(
                ECPrimeAuxiliaryView(
                    context,
                    false,
                    backMode = true,
                    compactMode = true
                ).apply {
                    setOnLeftListener { popWebActivity() }
                }, R.id.toolbar_left_a
            )
        }
    }

    fun initContent() {
        // 20dp is converted to pixels once and used as padding on all four sides; the second and
        // third rows use the same 20dp as their top gap.
        val margin = DensityUtil.dpToPx(20f)
        val root = rootBinding.contentContainer
        val rootView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(margin, margin, margin, margin)
        }
        val rootLayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The rows appear top to bottom in call order: size with download, launch with white
        // screen, then page finish with asset count.
        root.addView(rootView, rootLayoutParams)

        addSizeRow(rootView)
        addTimingRow(rootView)
        addPageRow(rootView)
    }

    /**
     * 添加包大小、下载耗时行
     */
    fun addSizeRow(rootView: ViewGroup) {
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // With weightSum 2 and each cell at width 0 and weight 1, each cell takes half the
            // row. The 10dp inner margins on both cells add up to a 20dp gutter between them.
            weightSum = 2f
            // This first row uses plain ViewGroup.LayoutParams with no top margin, unlike the
            // later rows, so it sits directly under the column's padding.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rootView.addView(this)
            val packageSizeParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                rightMargin = DensityUtil.dpToPx(10f)
            }
            // context!! throws if the fragment is not attached. The cell is added to the row
            // before its label text is set.
            packageSizeView = ECPerfItemView(this@PerfAppletFragment.context!!).also {
                it.layoutParams = packageSizeParams
                addView(it)
                it.tipStr = AppContext.application.getString(R.string.ec_perfshow_packagesize)
            }
            val downloadCostParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                leftMargin = DensityUtil.dpToPx(10f)
            }
            downloadCostView = ECPerfItemView(this@PerfAppletFragment.context!!).also {
                it.layoutParams = downloadCostParams
                addView(it)
                it.tipStr = AppContext.application.getString(R.string.ec_perfshow_downloadcost)
            }
        }
    }

    /**
     * 添加启动耗时、白屏耗时行
     */
    fun addTimingRow(rootView: ViewGroup) {
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            weightSum = 2f
            // LinearLayout.LayoutParams is needed here so the 20dp topMargin separates this row
            // from the one above.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DensityUtil.dpToPx(20f)
            }
            rootView.addView(this)

            val launchCostParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                rightMargin = DensityUtil.dpToPx(10f)
            }
            launchCostView = ECPerfItemView(this@PerfAppletFragment.context!!).also {
                it.layoutParams = launchCostParams
                addView(it)
                it.tipStr = AppContext.application.getString(R.string.ec_perfshow_launchcost)
            }
            val whiteScreenCostParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                leftMargin = DensityUtil.dpToPx(10f)
            }
            whiteScreenCostView = ECPerfItemView(this@PerfAppletFragment.context!!).also {
                it.layoutParams = whiteScreenCostParams
                addView(it)
                it.tipStr = AppContext.application.getString(R.string.ec_perfshow_whitescreencost)
            }
        }
    }

    /**
     * 添加页面渲染完毕耗时、资源个数行
     */
    fun addPageRow(rootView: ViewGroup) {
        LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            weightSum = 2f
            // Same layout as the timing row: full width, content height, 20dp below the previous
            // row.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DensityUtil.dpToPx(20f)
            }
            rootView.addView(this)
            val pageFinishCostParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                rightMargin = DensityUtil.dpToPx(10f)
            }
            pageFinishCostView = ECPerfItemView(this@PerfAppletFragment.context!!).also {
                it.layoutParams = pageFinishCostParams
                addView(it)
                it.tipStr = AppContext.application.getString(R.string.ec_perfshow_pagefinishcost)
            }
            val assetsNumberParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).apply {
                leftMargin = DensityUtil.dpToPx(10f)
            }
            assetsNumberView = ECPerfItemView(this@PerfAppletFragment.context!!).also {
                it.layoutParams = assetsNumberParams
                addView(it)
                it.tipStr = AppContext.application.getString(R.string.ec_perfshow_assetsnumber)
            }
        }
    }

    fun popWebActivity() {
        // Without a host activity this returns quietly; only an ECWebActivity host is popped, and
        // any other host ignores the tap.
        val activity = activity ?: return
        if (activity is ECWebActivity) {
            activity.pop()
        }
    }

    /**
     * The thresholds use strict greater-than, so exactly 1024 bytes stays "1024.00,B", while
     * 5242880 bytes gives "5.00,MB". Locale.US keeps the decimal point a dot, so the comma split
     * always yields exactly two parts.
     */
    fun formatSize(size: Long): String {
        val format: String
        val gb = 1024 * 1024 * 1024
        //定义MB,KB
        val mb = 1024 * 1024
        val kb = 1024
        format = if (size > gb)
            String.format(Locale.US, "%.2f,GB", (size / gb.toFloat()))
        else if (size > mb)
            String.format(Locale.US, "%.2f,MB", (size / mb.toFloat()))
        else if (size > kb)
            String.format(Locale.US, "%.2f,KB", (size / kb.toFloat()))
        else String.format(Locale.US, "%.2f,B", size.toFloat())
        return format
    }

    fun formatTime(duration:Long): String {
        // %.0f prints the duration with no decimals, for example 1234 gives "1234,ms", and the
        // part after the comma becomes the unit text.
        return String.format("%.0f,ms", duration.toFloat())
    }
}
