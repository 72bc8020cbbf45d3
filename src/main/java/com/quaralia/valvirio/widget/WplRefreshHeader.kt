/*
 * Pull-down header for the refresh layout, showing an image and a title. onStateChanged changes
 * the title as the pull advances and starts the image's frame animation on Refreshing. onFinish
 * stops that animation. The drag and release callbacks are empty, so drag progress has no visual
 * effect.
 */
package com.quaralia.valvirio.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.quaralia.ui.R
import app.common.AppContext
import l.core.frame.databinding.RefreshHeaderBinding
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

open class WplRefreshHeader : LinearLayout, RefreshHeader {

    /**
     * Inflated with attachToRoot false. The constructor's first access builds the binding, and the
     * constructor then adds its root itself.
     */
    private val binding: RefreshHeaderBinding by lazy {
        RefreshHeaderBinding.inflate(LayoutInflater.from(context), this, false)
    }

    /**
     * Stays null until the first Refreshing state, so the safe calls in onFinish do nothing before
     * that.
     */
    private var animationDrawable: AnimationDrawable? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // The Refreshing branch casts this image's drawable to AnimationDrawable, so this resource
        // must be a frame animation or that cast fails.
        binding.image.setImageResource(R.drawable.frm_refreshing)
        addView(binding.root)
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate moves the header together with the content as the user pulls.
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onMoving(dragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    /**
     * 结束刷新
     *
     * @param refreshLayout 刷新布局
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The isRunning check avoids stopping an animation that never started.
        if (animationDrawable?.isRunning == true) animationDrawable?.stop()
        // Returns 0 ms of extra display time, so the header can close as soon as the refresh
        // finishes.
        return 0
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * 状态改变
     * @param oldState 改变之前的状态
     * @param newState 改变之后的状态
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // None and PullDownToRefresh share one title. States in the else branch leave the current
        // text and animation as they are.
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                binding.title.text = AppContext.application.getString(R.string.frm_pull_down_to_refresh)
            }

            RefreshState.ReleaseToRefresh -> {
                binding.title.text = AppContext.application.getString(R.string.frm_release_to_refresh)
            }

            RefreshState.Refreshing -> {
                binding.title.text = AppContext.application.getString(R.string.frm_refreshing)
                // The drawable is read again on each refresh, so a drawable replaced on the image
                // is picked up.
                animationDrawable = binding.image.drawable as AnimationDrawable?
                animationDrawable?.start()
            }

            else -> {}
        }
    }
}
