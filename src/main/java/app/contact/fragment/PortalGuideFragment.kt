/*
 * Hosts a guide overlay whose section panel is capped at 60% of the screen height and slides and
 * fades in or out; tapping the mask hides it. setVisibleAnimated records the new state, notifies
 * the listener, then animates, and the hide path reads that state back when its animation ends.
 */
package app.contact.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.PortalGuideBinding
import com.quaralia.platform.service.providers.ICommonInfoProvider
import service.locator.ServiceLocator

/**
 * Portal guide overlay that can be hidden with an animation.
 */
open class PortalGuideFragment : Fragment() {
    interface OnVisibilityChangedListener {
        fun onVisibilityChanged(visible: Boolean)
    }
    /**
     * Notified on every call to setVisibleAnimated, before any animation starts, so it sees the
     * requested state rather than the finished one.
     */
    open var listener: OnVisibilityChangedListener? = null
    open var binding: PortalGuideBinding? = null
    /**
     * Last state requested through setVisibleAnimated; it is checked again when the hide animation
     * ends.
     */
    open var visible = true
    private var pageKey: String = ""

    /**
     * The binding is created here and read null-safely elsewhere, so calls made before this point
     * or without a view do nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PortalGuideBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.mask?.setOnClickListener(::onMaskClicked)
        binding?.sectionLayout?.apply {
            // For example, a 2000-pixel-high display gives a maximum of 1200 pixels.
            setMaxHeight((this@PortalGuideFragment.resources.displayMetrics.heightPixels * 0.6).toInt())
        }
        val guideKey = "showing_protalguid_$pageKey${ServiceLocator.getService(ICommonInfoProvider::class.java).userInfo.optString("loginid")}"
    }


    private fun onMaskClicked(view: View) {
        setVisibleAnimated(false)
    }

    /**
     * Showing makes the root visible immediately and runs a 200 ms fade from 0 to 1 while sliding
     * down 100 pixels; hiding runs the reverse and makes the root invisible only at the end.
     */
    open fun setVisibleAnimated(visible: Boolean) {
        this.visible = visible
        this.listener?.onVisibilityChanged(visible)
        if (visible) {
            binding?.sectionLayout?.let { ctn ->
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(ctn, "alpha", 0f, 0.7f, 1f),
                        ObjectAnimator.ofFloat(ctn, "translationY", -100f, 0f)
                    )
                }.setDuration(200).start()
            }
            binding?.root?.visibility = View.VISIBLE
        } else {
            binding?.sectionLayout?.let { ctn ->
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(ctn, "alpha", 1f, 0.7f, 0f),
                        ObjectAnimator.ofFloat(ctn, "translationY", 0f, -100f)
                    )
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // If a show request arrived while the hide animation was running, the
                            // visible flag is true again and the root is left visible.
                            if (!this@PortalGuideFragment.visible) binding?.root?.visibility = View.INVISIBLE
                        }
                    })
                }.setDuration(200).start()
            }
        }

    }
}
