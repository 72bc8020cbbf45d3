/*
 * Shows a loading state made of a loading view, a description, an icon loaded through an image
 * delegate, an optional frame animation and progress text. Construction inflates the layout and
 * caches its views in nullable fields, so any call quietly does nothing for a view the layout
 * lacks. stopLoading can only stop a frame animation that startLoading recorded, so the two are
 * meant to be called in that order. Hiding fades the view out instead of switching it off at once.
 */
package com.quaralia.ec.ui.widget.multistate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.loading.ECLoadingView

import app.delegate.DelegatorHub
import app.core.base.web.chrome.state.LoadingStateView

class ECLoadingLayout : FrameLayout, LoadingStateView {
    var loadingView: ECLoadingView? = null
    var loadingDesc: TextView? = null
    var tvLoadProgress: TextView? = null
    var tvLoadTips: TextView? = null
    var ivIcon: ImageView? = null
    var ivLoadingIcon: ImageView? = null
    var ecClContainer : ConstraintLayout? = null
    var animationDrawable: AnimationDrawable? = null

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

    override fun setDesc(desc: CharSequence?) {
        loadingDesc?.text = desc
    }

    /**
     * If no image delegate is registered, nothing happens and the icon stays as inflated.
     */
    override fun loadIcon(uri: String?) {
        DelegatorHub.imageEngineDelegator?.displayImage(context, uri, ivIcon, null, null)
    }

    override fun startLoading() {
        loadingView?.startLoading()
        // The drawable is read again on each start and kept, so stopLoading stops this same
        // animation even if the image changes in between.
        animationDrawable = ivLoadingIcon?.drawable as AnimationDrawable?
        animationDrawable?.start()
    }

    override fun stopLoading() {
        loadingView?.stopLoading()
        if (animationDrawable?.isRunning == true) {
            animationDrawable?.stop()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setProgress(progress: Float) {
        loadingView?.setProgress(progress)
        // Only positive progress updates the text, truncated to an integer (42.7 shows as 42), and
        // reveals the tips; zero or negative progress leaves both as they were and never hides
        // them.
        if(progress>0){
            tvLoadProgress?.run { text = context?.getString(R.string.ec_loading_progress,progress.toInt()) }
            tvLoadTips?.visibility = View.VISIBLE
        }
    }

    fun initViews(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.ec_layout_loading, null)
        loadingView = view.findViewById(R.id.ec_loading_view)
        ivIcon = view.findViewById(R.id.iv_icon)
        loadingDesc = view.findViewById(R.id.ec_loading_desc)
        ivLoadingIcon = view.findViewById(R.id.iv_loading_icon)
        tvLoadTips = view.findViewById(R.id.tv_load_tips)
        tvLoadProgress = view.findViewById(R.id.tv_load_progress)
        ecClContainer = view.findViewById(R.id.ec_cl_container)
        addView(view)
    }

    fun setCurrentIcon(url: String) {
        loadingView?.setIcon(url)
    }

    // 隐藏时先淡出，动画结束后再设为不可见
    override fun setVisibility(visibility: Int) {
        if (visibility == View.INVISIBLE) {
            animate()?.alpha(0f)?.setDuration(500)?.setInterpolator(AccelerateDecelerateInterpolator())
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Calls the superclass directly, because calling the overridden
                        // setVisibility here would start the fade again.
                        super@ECLoadingLayout.setVisibility(View.INVISIBLE)
                    }
                }) ?: let { super.setVisibility(visibility) }
        } else {
            // Cancels a pending fade and restores full opacity, so a view shown again after hiding
            // is not left transparent.
            animate()?.cancel()
            alpha = 1f
            super.setVisibility(visibility)
        }
    }

}
