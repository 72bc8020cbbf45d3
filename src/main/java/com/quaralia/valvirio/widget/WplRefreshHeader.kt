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
import l.y.a.b.b.a.d
import l.y.a.b.b.a.e
import l.y.a.b.b.a.f
import l.y.a.b.b.b.b
import l.y.a.b.b.b.c

open class WplRefreshHeader : LinearLayout, d {

    private val binding: RefreshHeaderBinding by lazy {
        // Inflated without attaching. The constructor adds the root itself, so it is added only
        // once.
        RefreshHeaderBinding.inflate(LayoutInflater.from(context), this, false)
    }

    private var animationDrawable: AnimationDrawable? = null

    constructor(context: Context?) : super(context, null)

    constructor(context: Context?, set: AttributeSet?) : super(context, set) {
        binding.image.setImageResource(R.drawable.frm_refreshing)
        addView(binding.root)
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): c {
        return c.d
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun j(kernel: e, height: Int, maxDragHeight: Int) {
    }

    override fun d(dragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }

    override fun l(refreshLayout: f, height: Int, maxDragHeight: Int) {

    }

    override fun m(refreshLayout: f, height: Int, maxDragHeight: Int) {

    }

    /**
     * 结束刷新
     *
     * @param refreshLayout 刷新布局
     */
    override fun i(refreshLayout: f, success: Boolean): Int {
        // Stops the animation started in the Refreshing state. The field stays null if that state
        // was never reached.
        if (animationDrawable?.isRunning == true) animationDrawable?.stop()
        return 0
    }

    override fun b(percentX: Float, offsetX: Int, offsetMax: Int) {
    }

    override fun c(): Boolean {
        return false
    }

    /**
     * 状态改变
     * @param oldState 改变之前的状态
     * @param newState 改变之后的状态
     */
    override fun k(refreshLayout: f, oldState: b, newState: b) {
        // States not listed keep whatever label was shown last.
        when (newState) {
            // None shares the pull-down text, so the label resets once a refresh ends.
            b.None, b.PullDownToRefresh -> {
                binding.title.text = AppContext.getApplication().getString(R.string.frm_pull_down_to_refresh)
            }

            b.ReleaseToRefresh -> {
                binding.title.text = AppContext.getApplication().getString(R.string.frm_release_to_refresh)
            }

            b.Refreshing -> {
                binding.title.text = AppContext.getApplication().getString(R.string.frm_refreshing)
                // The drawable set in the constructor must be an AnimationDrawable. A null
                // drawable leaves the field null, and any other type throws ClassCastException.
                animationDrawable = binding.image.drawable as AnimationDrawable?
                animationDrawable?.start()
            }

            else -> {}
        }
    }
}
