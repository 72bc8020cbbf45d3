/*
 * A navigation-bar widget holding a main and an auxiliary image button with a divider, inflated
 * and styled from the constructor through initViews and applyStyle. Taps on the main image run the
 * left callback and taps on anything else run the right callback. updateFlickState keeps a list of
 * drawable ids: while the list is non-empty, a coroutine tied to the caller's lifecycle swaps the
 * main icon every two seconds and an alpha animator pulses it. When the list empties, the default
 * icon returns. Detaching from the window cancels only the animator.
 */
package com.quaralia.ec.ui.widget.primeauxiliary

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.common.device.DensityUtil
import com.quaralia.ec.R
import com.quaralia.ec.view.ECWebFragment
import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ECPrimeAuxiliaryView @JvmOverloads constructor(context: Context?, primeStyle: Boolean = false, backMode: Boolean = false,
                           compactMode: Boolean = false) : FrameLayout(context!!),
    View.OnClickListener {

    private var clRoot: ConstraintLayout? = null
    private lateinit var ivMain: ImageView
    private lateinit var ivAuxiliary: ImageView
    private var vLine: View? = null
    private var flickAnimator: ObjectAnimator? = null
    private var flickJob: Job? = null

    /**
     * Position of the next icon to show. It is kept across coroutine runs and wraps to 0 once it
     * reaches the list size.
     */
    private var frameIndex = 0
    private var primeStyle = primeStyle
    private var backMode = backMode
    private var compactMode = compactMode

    private var onLeftClick: () -> Unit = {}

    private var onRightClick: () -> Unit = {}

    /**
     * Duplicates are allowed: an id added twice shows twice per cycle, and each remove takes out
     * one occurrence.
     */
    private val frameIcons = arrayListOf<Int>()

    init {
        initViews()
    }

    /**
     * In back mode the main image holds the back arrow, so the call returns without changing
     * anything. An anim of -1 leaves the list as it is and only re-applies the empty or non-empty
     * state.
     */
    fun updateFlickState(lifecycleOwner: LifecycleOwner, show: Boolean, @DrawableRes anim: Int) {
        if (backMode) {
            return
        }
        if (flickAnimator == null) {
            // The animator is created once and reused. Each 1s leg reverses, so one full
            // dim-and-brighten pulse takes 2s, matching the icon swap interval.
            flickAnimator = ObjectAnimator.ofFloat(ivMain, "alpha", 0.2f, 1f).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                duration = 1000L
            }
        }
        if (show) {
            if (anim != -1) {
                frameIcons.add(anim)
            }
        } else {
            if (anim != -1) {
                frameIcons.remove(anim)
            }
        }
        if (frameIcons.isEmpty()) {
            ivMain.setImageResource(R.drawable.ec_ic_more_dark)
            ivMain.alpha = 1.0f
            if (flickAnimator?.isRunning == true) {
                flickAnimator?.cancel()
            }
        } else {
            // A new job starts only when none has run yet or the previous one has finished, so at
            // most one loop cycles the icons.
            if (flickJob?.isActive != true) flickJob = lifecycleOwner.lifecycleScope.launch {
                // Cycles through the queued icons every two seconds while any remain
                flow {
                    while (true) {
                        if (frameIcons.isEmpty()) {
                            break
                        }
                        delay(2000L)
                        // With three icons and frameIndex 3, the index wraps to 0. If the list
                        // shrank during the delay from three icons to two while the index was 2,
                        // it also wraps.
                        if (frameIndex >= frameIcons.size) {
                            frameIndex = 0
                        }
                        // The list may have emptied during the delay, so the emit is skipped
                        // rather than indexing an empty list.
                        if (frameIcons.isNotEmpty()) {
                            emit(frameIcons[frameIndex])
                        }
                        ++frameIndex
                    }
                }.catch { it.printStackTrace() }
                    .collect { icRes ->
                        ivMain.setImageResource(icRes)
                    }
            }
            // The check is false only when the animator exists and is idle, so a pulse that is
            // already running is not restarted.
            if (flickAnimator?.isRunning == false) {
                flickAnimator?.start()
            }
        }
    }

    fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.ec_nav_right_view, this)
        clRoot = findViewById(R.id.ec_nav_root)
        ivMain = findViewById(R.id.ec_nav_main)
        ivAuxiliary = findViewById(R.id.ec_nav_auxiliary)
        vLine = findViewById(R.id.v_line)
        applyStyle(primeStyle, backMode, compactMode)
        ivMain.setOnClickListener(this)
        ivAuxiliary.setOnClickListener(this)
    }

    /**
     * Sends "OnClickNbBack" with "which" set to 1 or 0. It returns false when the fragment has no
     * delegator or dispatch yields null, and otherwise returns dispatch's result.
     */
    fun onNbBackClick(fragment: ECWebFragment, fromNbBack: Boolean): Boolean {
        val eventCenter = fragment.apiEventDelegator ?: return false
        val obj = JsonObject().apply {
            addProperty("which", if (fromNbBack) 1 else 0)
        }
        return eventCenter.dispatchEvent("OnClickNbBack", obj) ?: false
    }

    fun getClRoot(): ConstraintLayout? = clRoot

    fun getIvAuxiliary(): ImageView = ivAuxiliary

    fun getIvMain(): ImageView = ivMain

    fun getVLine(): View? = vLine

    fun applyStyle(primeStyle: Boolean, backMode: Boolean, compactMode: Boolean){
        this.primeStyle = primeStyle
        this.backMode = backMode
        val gradientDrawable = ContextCompat.getDrawable(context, R.drawable.ec_nav_main_auxiliary_bg) as GradientDrawable?
        if (primeStyle){
            gradientDrawable?.setColor(ContextCompat.getColor(context, R.color.ec_black_44))
            ivMain.setBackgroundResource(R.drawable.ec_nav_main1_bg)
            ivAuxiliary.setBackgroundResource(R.drawable.ec_nav_auxiliary1_bg)
            ivMain.setColorFilter(Color.WHITE)
            ivAuxiliary.setColorFilter(Color.WHITE)
            vLine?.setBackgroundColor(Color.WHITE)
        }else{
            gradientDrawable?.setColor(Color.TRANSPARENT)
            ivMain.setBackgroundResource(R.drawable.ec_nav_main_bg)
            ivAuxiliary.setBackgroundResource(R.drawable.ec_nav_auxiliary_bg)
            ivMain.clearColorFilter()
            ivAuxiliary.clearColorFilter()
        }
        clRoot?.background = gradientDrawable
        // There is no else branch, so turning back mode off later does not restore the earlier
        // icons.
        if (backMode){
            ivMain.setImageResource(R.drawable.ec_ic_arrow_left_dark)
            ivAuxiliary.setImageResource(R.drawable.ec_ic_home_dark)
        }
        // This block runs last, so it overrides the root background chosen above and narrows the
        // root to 36dp. The root lookup must have succeeded, or the assertion throws.
        if (compactMode){
            ivAuxiliary.isGone = true
            vLine?.isGone = true
            clRoot?.background = null
            // Color.TRANSPARENT is 0, and a resource id of 0 removes the background.
            ivMain.setBackgroundResource(Color.TRANSPARENT)
            val layoutParams = clRoot!!.layoutParams
            layoutParams.width = DensityUtil.dip2px(36f)
            clRoot?.layoutParams = layoutParams
        }
    }

    fun setOnLeftListener(listener: () -> Unit) {
        this.onLeftClick = listener
    }

    fun setOnRightListener(listener: () -> Unit) {
        this.onRightClick = listener
    }

    override fun onClick(v: View) {
        if (v === ivMain) {
            onLeftClick()
        } else {
            onRightClick()
        }
    }

    /**
     * The icon-cycling coroutine is not cancelled here; it ends with the lifecycle scope or when
     * the list empties.
     */
    override fun onDetachedFromWindow() {
        flickAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
