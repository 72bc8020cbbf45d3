/*
 * Shows and clears on-screen reminders while audio playback, recording or location updates are
 * running, and shows a GPS signal strip above the page content. Callers use setRemindState, which
 * updates the two string sets, refreshes the toolbar auxiliary view and then calls showRemind.
 * showRemind either adds blinking floating panels to the root binding or keeps one shared text row
 * in the content binding, and it stores each state's view and animator in remindMap. resetAll
 * turns all three states off and then drops the map, the floating panels and both sets, so the
 * next activation builds new views. updateGpsStrength does not touch the media-state collections
 * and keeps its own single animator.
 */
package app.remind

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.applet.WebAppManager
import app.auth.check.IconProvider
import app.common.AppContext
import app.common.device.DensityUtil
import app.floating.FloatingManager
import app.ui.dialog2.MessageDialog
import com.quaralia.ec.R
import com.quaralia.ec.floating.ECFloatingPanel
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebFragment
import java.util.WeakHashMap

/**
 * 管理播放、录音、定位三路状态提醒，以及 GPS 信号强度提示。
 *
 * 根据 [WebAppManager.shouldLoadLocally] 选择提醒展示方式：
 * - 为 true 时：使用闪烁的浮窗（[ECFloatingPanel]），并更新 Toolbar 右侧的辅助视图（[ECPrimeAuxiliaryView]）。
 * - 否则：在页面中显示一条文字提示。
 *
 * 该类持有对 [fragment] 的强引用。
 */
open class RemindManager(
    val fragment: ECWebFragment,
) {
    // region 状态字段
    private val remindMap = WeakHashMap<MediaState, RemindEntry>()
    /**
     * Close descriptions of the states that are currently active. This is a set, so activating a
     * state twice adds its text only once. In text-row mode these are joined into the
     * confirm-dialog message.
     */
    private val remindDescs = hashSetOf<String>()
    /**
     * Short titles of the active states, such as the play or record label. In text-row mode these
     * are joined into the visible row text. getActiveReminds also checks against this set, because
     * setRemindState passes the title as the entry's remindDesc.
     */
    private val remindLabels = hashSetOf<String>()

    /**
     * GPS 信号强度提示的闪烁动画。固定为单一槽位，
     * 而非像 [remindMap] 那样按 [MediaState] 区分。
     */
    private var animator: ObjectAnimator? = null
    // endregion

    // region 公共方法
    /**
     * 重置所有活动提醒与动画状态。
     */
    fun resetAll() {
        // These calls run while remindMap still holds its entries, so each existing view is hidden
        // and its state's strings are removed before the map is thrown away.
        setRemindState(MediaState.STATE_PLAY, false)
        setRemindState(MediaState.STATE_RECORD, false)
        setRemindState(MediaState.STATE_LOCATION, false)
        // Only ECFloatingPanel views are detached from the root. The text row is not an
        // ECFloatingPanel, so it stays in the content binding and is found again on the next
        // showRemind.
        remindMap.forEach { (_, entry) ->
            entry?.remindAnim?.cancel()
            (entry?.remindView as? ECFloatingPanel)?.let { fragment.rootBinding.root.removeView(it) }
        }
        remindLabels.clear()
        remindDescs.clear()
        // Once the map is cleared, the next showRemind with show set to true takes the creation
        // branch and builds a new panel or a new animator.
        remindMap.clear()
    }

    /**
     * 返回当前活动提醒的（图标资源、描述）对列表。
     */
    fun getActiveReminds(): List<Pair<Int, String>> =
        remindMap.values
            .filter { it.remindIcon != -1 && it.remindDesc.isNotEmpty() && it.remindDesc in remindLabels }
            .map { it.remindIcon to it.remindDesc }
    // endregion

    // region 公共方法 — 提醒展示
    /**
     * 显示或隐藏指定路媒体状态的提醒。
     *
     * [WebAppManager.shouldLoadLocally] 为 true 时使用闪烁的 [ECFloatingPanel]；
     * 否则使用顶部的文字汇总行。
     *
     * @param stopAction  用于停止该路的回调
     * @param show        传 `true` 启动闪烁，传 `false` 取消
     * @param remindState 正在设置的媒体状态
     * @param index       浮窗偏移槽位
     * @param closeDesc   停止确认对话框中显示的描述文本
     * @param iconRes     此提醒关联的图标资源 ID
     * @param remindDesc  此提醒的描述文本
     * @return            点击提醒时使用的停止回调；文字汇总行模式下为停止全部三路的回调
     */
    fun showRemind(
        stopAction: (() -> Unit)?,
        show: Boolean,
        remindState: MediaState,
        index: Int,
        closeDesc: String,
        @DrawableRes iconRes: Int,
        remindDesc: String,
    ): ((() -> Unit)?) {
        // This is a local var captured by the panel's click lambda. In text-row mode it is
        // replaced below with a stop-everything action, and that replacement is the value
        // returned.
        var remindStopAction = stopAction
        if (WebAppManager.shouldLoadLocally(fragment)) {
            // Hiding keeps the entry in the map, so a later show reuses the same panel and
            // animator through the restart branch instead of adding a second panel.
            if (!show) {
                remindMap[remindState]?.remindAnim?.cancel()
                remindMap[remindState]?.remindView?.visibility = View.GONE
            } else if (!remindMap.containsKey(remindState) || remindMap[remindState] == null) {
                val floatingPanel =
                    ECFloatingPanel(fragment.requireContext()).apply {
                        usingSelfLocation = true
                        // The panel sits 32 dp in from the right edge. For example, with a width
                        // of 1080 px and dp2px(32) = 96 px, selfX = 984.
                        selfX =
                            AppContext.application.resources.displayMetrics.widthPixels
                                .toFloat() - DensityUtil.dp2px(32.0f)
                        // The vertical slot is two thirds down the screen plus 32 dp per index.
                        // For example, with a height of 2340 px, 96 px per step and index 2
                        // (record), selfY = 1560 + 192 = 1752.
                        selfY =
                            (AppContext.application.resources.displayMetrics.heightPixels.toFloat() * 2 / 3.0f +
                                DensityUtil.dp2px(32.0f).toFloat() * index)
                        // The click handler is fixed when the panel is created, so later calls for
                        // the same state with a different stopAction or closeDesc do not change
                        // what this panel's dialog shows or runs.
                        onFloatingClickListener = {
                            showConfirmDialog(
                                AppContext.application.getString(R.string.ec_close_prefix) +
                                    closeDesc +
                                    AppContext.application.getString(R.string.ec_close_suffix),
                                remindStopAction,
                            )
                        }
                    }
                // If no bitmap is returned for iconRes, the panel is still added, just without an
                // icon.
                IconProvider.iconBitmap(iconRes)?.let { floatingPanel.iconList = arrayListOf(it) }
                fragment.rootBinding.root.addView(floatingPanel)

                // The alpha pulses between 0.2 and 1.0, taking 1000 ms for each direction, and
                // repeats until it is cancelled.
                val animator =
                    ObjectAnimator.ofFloat(floatingPanel, "alpha", 0.2f, 1.0f).apply {
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        duration = 1000L
                    }
                animator.start()

                remindMap[remindState] = RemindEntry(floatingPanel, animator, iconRes, remindDesc)
            } else {
                remindMap[remindState]?.remindAnim?.start()
                remindMap[remindState]?.remindView?.visibility = View.VISIBLE
            }
        } else {
            // Only direct children of the content root are checked. This avoids findViewById,
            // which could match the GPS text view that also uses ec_remind_view but is nested
            // inside ec_remind_layout. A new row is created and attached only when no direct child
            // matches.
            val remindTipView: TextView =
                (0 until fragment.binding.root.childCount)
                    .map { fragment.binding.root.getChildAt(it) }
                    .firstOrNull { it.id == R.id.ec_remind_view } as? TextView
                    ?: TextView(fragment.requireContext()).apply {
                        setTextColor(Color.WHITE)
                        setBackgroundColor(ContextCompat.getColor(AppContext.application, R.color.ec_primary_blue))
                        gravity = Gravity.CENTER_HORIZONTAL
                        setPadding(0, DensityUtil.dp2px(5.0f), 0, DensityUtil.dp2px(5.0f))
                        id = R.id.ec_remind_view
                        fragment.binding.root
                            .addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    }

            // The message is the close prefix, then every active description joined with "/", then
            // the close suffix. For example, descriptions A and B give "prefixA/B/", which is
            // trimmed to "prefixA/B" before the suffix is added. Hash-set iteration decides the
            // order.
            val tipBuilder = StringBuilder()
            tipBuilder.append(AppContext.application.getString(R.string.ec_close_prefix))
            remindDescs.forEach {
                tipBuilder.append("$it/")
            }
            val tipText =
                if (tipBuilder.isEmpty()) {
                    ""
                } else {
                    tipBuilder.toString().substringBeforeLast("/") + AppContext.application.getString(R.string.ec_close_suffix)
                }

            (remindTipView as? TextView)?.run {
                // The visible row text is built the same way from the titles plus the "in
                // progress" string. For example, play and locate give "Play/Locate" followed by
                // ec_ing.
                val builder = StringBuilder()
                remindLabels.forEach {
                    builder.append("$it/")
                }
                text = builder.toString().substringBeforeLast("/") + AppContext.application.getString(R.string.ec_ing)
            }

            // In text-row mode one row stands for every state, so the stop action ends playback,
            // recording and location together. It then clears all three states, and those calls
            // run showRemind again and refresh or hide the row.
            remindStopAction = {
                fragment.apiEventDelegator?.audioApi?.stopPlay(fragment, null, null)
                fragment.apiEventDelegator?.audioApi?.stopRecord(fragment, null, null)
                fragment.apiEventDelegator?.runtimeApi?.stopLocationUpdate(fragment, null, null)
                setRemindState(MediaState.STATE_PLAY, false)
                setRemindState(MediaState.STATE_RECORD, false)
                setRemindState(MediaState.STATE_LOCATION, false)
            }

            // The listener is replaced on every call, so the dialog always shows the message and
            // action built by the most recent call.
            remindTipView.setOnClickListener {
                showConfirmDialog(tipText, remindStopAction)
            }

            // This branch depends on whether any title is still active, not on show. The row stays
            // visible as long as any state remains on, even when the current call turns one state
            // off.
            if (remindLabels.isEmpty()) {
                remindMap.values.forEach { it?.remindAnim?.cancel() }
                remindTipView.visibility = View.GONE
                remindMap[remindState]?.remindView?.visibility = View.GONE
            } else if (!remindMap.containsKey(remindState) || remindMap[remindState] == null) {
                remindTipView.visibility = View.VISIBLE
                // Each state gets its own animator on the same shared row. That is why the
                // empty-labels branch cancels every entry's animator and not just this state's.
                ObjectAnimator.ofFloat(remindTipView, "alpha", 0.2f, 1.0f).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    duration = 1000L
                }.also { animator ->
                    animator.start()
                    remindMap[remindState] = RemindEntry(remindTipView, animator, iconRes, remindDesc)
                }
            } else {
                remindMap[remindState]?.remindAnim?.start()
                remindMap[remindState]?.remindView?.visibility = View.VISIBLE
            }
        }
        return remindStopAction
    }

    /**
     * 弹出停止确认对话框。
     * 用户确认时运行 [onConfirm]。
     */
    private fun showConfirmDialog(
        closeDesc: String,
        onConfirm: (() -> Unit)?,
    ) {
        // The positive slot carries the cancel label and only dismisses. The confirm label sits in
        // the negative slot, which runs onConfirm before dismissing.
        MessageDialog(fragment.requireContext()).run {
            setMessage(closeDesc)
            setPositiveButton(AppContext.application.getString(R.string.ec_cancel)) { it.dismiss() }
            setNegativeButton(AppContext.application.getString(R.string.ec_confirm)) {
                onConfirm?.invoke()
                it.dismiss()
            }
            show()
        }
    }
    // endregion

    // region 公共方法 — GPS 信号
    /**
     * 更新 GPS 信号强度提示。
     *
     * 首次调用时在内容视图上方插入一个提示条，并调整约束使内容视图位于其下方。
     * 可见时，提示文字会以 0.2→1.0 的 alpha 闪烁，循环时间 1 秒。
     */
    fun updateGpsStrength(strengthState: SignalStrength) {
        // 停止任何正在执行的动画
        animator?.cancel()
        // The previous pulse is cleared first, so a state that hides the text does not leave the
        // old animation running.
        animator = null

        val layoutId = R.id.ec_remind_layout
        // findViewById searches the whole content tree, so the strip and its constraint setup are
        // created only on the first call. Later calls reuse that strip.
        val gpsStrengthLayout: RelativeLayout =
            fragment.binding.root.findViewById<RelativeLayout>(layoutId)
                ?: RelativeLayout(fragment.requireContext()).apply {
                    setBackgroundColor(ContextCompat.getColor(AppContext.application, R.color.ec_primary_blue))
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(0, DensityUtil.dp2px(5.0f), 0, DensityUtil.dp2px(5.0f))
                    this.id = layoutId
                    fragment.binding.root
                        .addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    // The connections form a vertical chain: the strip is pinned to the parent
                    // top, the content container runs from the strip's bottom to the parent
                    // bottom, and the strip's bottom is tied to the content's top.
                    val set = ConstraintSet()
                    set.clone(fragment.binding.constraintLayout)
                    // Pin the remind layout to the top of the root
                    set.connect(
                        layoutId,
                        androidx.constraintlayout.widget.ConstraintSet.TOP,
                        androidx.constraintlayout.widget.ConstraintSet.PARENT_ID,
                        androidx.constraintlayout.widget.ConstraintSet.TOP,
                    )
                    // Place the content view below the remind layout
                    set.connect(
                        fragment.binding.contentContainer.id,
                        androidx.constraintlayout.widget.ConstraintSet.TOP,
                        layoutId,
                        androidx.constraintlayout.widget.ConstraintSet.BOTTOM,
                    )
                    // Place the remind layout above the content view
                    set.connect(
                        layoutId,
                        androidx.constraintlayout.widget.ConstraintSet.BOTTOM,
                        fragment.binding.contentContainer.id,
                        androidx.constraintlayout.widget.ConstraintSet.TOP,
                    )
                    set.connect(
                        fragment.binding.contentContainer.id,
                        androidx.constraintlayout.widget.ConstraintSet.BOTTOM,
                        androidx.constraintlayout.widget.ConstraintSet.PARENT_ID,
                        androidx.constraintlayout.widget.ConstraintSet.BOTTOM,
                    )
                    set.applyTo(fragment.binding.constraintLayout)
                    val contentParams = fragment.binding.contentContainer.layoutParams as ConstraintLayout.LayoutParams
                    // A height of 0 means match constraints, so the content container fills the
                    // space between the strip and the bottom of the parent.
                    contentParams.height = 0
                    contentParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                }

        // The text view is looked up inside the strip, so it is created and added only once and
        // then updated in place on later calls.
        var gpsStrengthView: TextView? =
            gpsStrengthLayout.findViewById(R.id.ec_remind_view)
        if (gpsStrengthView == null) {
            gpsStrengthView =
                TextView(fragment.requireContext()).apply {
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                    setPadding(0, DensityUtil.dp2px(5.0f), 0, DensityUtil.dp2px(5.0f))
                    id = R.id.ec_remind_view
                    gpsStrengthLayout.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
        }

        // Per-state content and resolved colors.
        data class StrengthContent(
            val visibility: Int,
            @param:DrawableRes val iconRes: Int,
            val textColor: Int,
            val bgColor: Int,
            val text: String,
        )

        // Each known strength picks its own icon, colors and string. Any other value hides the
        // text and sets the background to 0, which is a fully transparent color, while the strip
        // itself stays attached.
        val content =
            when (strengthState) {
                SignalStrength.NO_SIGNAL ->
                    StrengthContent(
                        visibility = View.VISIBLE,
                        iconRes = R.drawable.ec_ic_gps_none,
                        textColor = ContextCompat.getColor(AppContext.application, R.color.ec_text_gps_no_signal),
                        bgColor = ContextCompat.getColor(AppContext.application, R.color.ec_bg_gps_no_signal),
                        text = AppContext.application.getString(R.string.ec_gps_strength_no_singal),
                    )
                SignalStrength.WEAK ->
                    StrengthContent(
                        visibility = View.VISIBLE,
                        iconRes = R.drawable.ec_ic_gps_low,
                        textColor = ContextCompat.getColor(AppContext.application, R.color.ec_text_gps_weak),
                        bgColor = ContextCompat.getColor(AppContext.application, R.color.ec_bg_gps_weak),
                        text = AppContext.application.getString(R.string.ec_gps_strength_weak),
                    )
                SignalStrength.STRONG ->
                    StrengthContent(
                        visibility = View.VISIBLE,
                        iconRes = R.drawable.ec_ic_gps_high,
                        textColor = ContextCompat.getColor(AppContext.application, R.color.ec_text_gps_strong),
                        bgColor = ContextCompat.getColor(AppContext.application, R.color.ec_bg_gps_strong),
                        text = AppContext.application.getString(R.string.ec_gps_strength_strong),
                    )
                else ->
                    StrengthContent(
                        visibility = View.GONE,
                        iconRes = -1,
                        textColor = 0,
                        bgColor = 0,
                        text = "",
                    )
            }

        gpsStrengthView.apply {
            visibility = content.visibility
            text = content.text
            setTextColor(content.textColor)
        }
        // The color goes on the strip, not on the text view, so the whole band changes color with
        // the state.
        gpsStrengthLayout.setBackgroundColor(content.bgColor)

        // The icon is set only for the three known strengths. In the hidden case the previous
        // drawable stays on the text view, but the view is GONE.
        if (-1 != content.iconRes) {
            val icon = ContextCompat.getDrawable(AppContext.application, content.iconRes)
            // setCompoundDrawables uses the drawable's bounds exactly as given, so the bounds are
            // set to the intrinsic size first or the icon would not appear at its normal size.
            icon?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            gpsStrengthView.setCompoundDrawables(icon, null, null, null)
            gpsStrengthView.compoundDrawablePadding = DensityUtil.dp2px(4.0f)
        }

        // The pulse starts only when the text is shown. After a hidden state, the animator field
        // stays null because it was cleared at the top.
        if (content.visibility == View.VISIBLE) {
            animator?.cancel()
            animator =
                ObjectAnimator.ofFloat(gpsStrengthView, "alpha", 0.2f, 1.0f).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    duration = 1000L
                    start()
                }
        }
    }
    // endregion

    // region 公共方法 — 媒体状态转移
    /**
     * 更新内部集合以跟踪所有当前活动的提醒，
     * 并委托 [showRemind] 更新 UI。
     */
    fun setRemindState(
        remindState: MediaState,
        active: Boolean,
    ) {
        // These defaults apply to any state not listed below: there is no icon, no stop action and
        // the strings are empty.
        var iconRes = -1
        var stopAction: (() -> Unit)? = null
        var closeDesc = ""
        var title = ""
        var index = 1

        when (remindState) {
            MediaState.STATE_PLAY -> {
                closeDesc = AppContext.application.getString(R.string.ec_close_playing_desc)
                title = AppContext.application.getString(R.string.ec_play)
                iconRes = R.drawable.ec_ic_play_dark
                stopAction = { fragment.apiEventDelegator?.audioApi?.stopPlay(fragment, null, null) }
                // The index chooses the floating-panel slot (1, 2 or 3 steps of 32 dp below the
                // two-thirds line), so the three states never overlap.
                index = 1
            }
            MediaState.STATE_RECORD -> {
                closeDesc = AppContext.application.getString(R.string.ec_close_recording_desc)
                title = AppContext.application.getString(R.string.ec_record)
                iconRes = R.drawable.ec_ic_record_dark
                stopAction = { fragment.apiEventDelegator?.audioApi?.stopRecord(fragment, null, null) }
                index = 2
            }
            MediaState.STATE_LOCATION -> {
                closeDesc = AppContext.application.getString(R.string.ec_close_locating_desc)
                title = AppContext.application.getString(R.string.ec_locate)
                iconRes = R.drawable.ec_ic_location_dark
                stopAction = { fragment.apiEventDelegator?.runtimeApi?.stopLocationUpdate(fragment, null, null) }
                index = 3
            }
            else -> {}
        }

        // The toolbar view is updated only in floating mode, and only when the view found under
        // toolbar_right_a is an ECPrimeAuxiliaryView. In text-row mode it is not touched.
        if (WebAppManager.shouldLoadLocally(fragment)) {
            fragment.toolbarBinding.rightContainer
                .findViewById<View>(R.id.toolbar_right_a)
                ?.let { remindAuxiliaryView ->
                    if (remindAuxiliaryView is ECPrimeAuxiliaryView) {
                        remindAuxiliaryView.updateFlickState(fragment, active, iconRes)
                    }
                }
        }

        // Both sets are updated before showRemind runs, because text-row mode reads them to decide
        // the row text, the dialog message and whether the row stays visible.
        if (active) {
            remindDescs.add(closeDesc)
        } else {
            remindDescs.remove(closeDesc)
        }

        if (active) {
            remindLabels.add(title)
        } else {
            remindLabels.remove(title)
        }

        // 未配置浮窗提供方，或提供方允许提示时才展示提醒。
        if (FloatingManager.floatingProvider?.enableRemindTipView() != false) {
            // The title is passed as remindDesc, so the stored entry's description matches
            // remindLabels, and getActiveReminds reports only the states whose titles are still
            // active.
            showRemind(stopAction, active, remindState, index, closeDesc, iconRes, title)
        }
    }
    // endregion
}
