/*
 * Shows an error state: each constructor inflates the error layout, keeps its icon, description
 * and retry views, and adds the layout as the only child. The lateinit fields are set during
 * construction, so setDesc and setRetryListener can be called any time afterward.
 */
package com.quaralia.ec.ui.widget.multistate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.quaralia.ec.R

import app.core.base.web.chrome.state.ErrorStateView

/**
 * 错误状态视图，带重试按钮
 */
class ECErrorLayout : FrameLayout, ErrorStateView {

    lateinit var ivIcon: ImageView
    lateinit var tvDesc: TextView
    lateinit var tvRetry: TextView

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initViews(context)
    }

    constructor(context: Context, attr: AttributeSet?, defAttr: Int) : super(
        context, attr, defAttr
    ) {
        initViews(context)
    }

    /**
     * Passing null still installs a click listener, so the retry view stays clickable but does
     * nothing; a later call replaces the earlier listener.
     */
    override fun setRetryListener(retry: (() -> Unit)?) {
        tvRetry.setOnClickListener {
            retry?.invoke()
        }
    }

    override fun setDesc(desc: CharSequence?) {
        tvDesc.text = desc
    }

    fun initViews(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.ec_layout_error, null)
        ivIcon = view.findViewById(R.id.ec_iv_error)
        tvDesc = view.findViewById(R.id.ec_tv_error_desc)
        tvRetry = view.findViewById(R.id.ec_tv_error_retry)
        addView(view)
    }
}
