/*
 * Shows a custom toast-style message by putting a Snackbar on a full-size CoordinatorLayout
 * overlay added to the caller's root view. The root comes from the lifecycle owner's type, and any
 * overlay left by an earlier call is swapped out first. A custom layout is inflated into the
 * Snackbar's transparent view, and the status, vertical offset and optional action button are
 * applied to it. The only state carried between calls is the overlay view, found again through its
 * id.
 */
package app.location

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import app.common.AppContext
import app.ui.base.BaseToolbarFragment
import com.quaralia.base.mvvm.view.BaseControlActivity
import com.quaralia.ec.business.R
import com.quaralia.ec.weex.ECWeexCardView
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    /**
     *
     * lifecycleOwner 传入的上下文环境
     * message 提示文字内容
     * length 显示的时长 值为 Snackbar.LENGTH_SHORT 或 Snackbar.LENGTH_LONG
     * status 成功或失败状态
     * @param actionText 显示按钮文字
     * @param actionFun 按钮点击事件
     *
     */
    fun showToast(
        lifecycleOwner: LifecycleOwner,
        message: String?,
        actionText: String? = null,
        length: Int = Snackbar.LENGTH_SHORT,
        gravity: Int? = null, //显示位置(top,center,bottom)
        status: Int? = null,
        actionFun: (() -> Unit)? = null,
    ) {
        // Only the three listed owner types give a root, and it must be a ViewGroup because views
        // are added to and removed from it; any other owner shows nothing.
        val root = when (lifecycleOwner) {
            is BaseToolbarFragment -> lifecycleOwner.rootBinding.root
            is BaseControlActivity -> lifecycleOwner.rootBinding.root
            is ECWeexCardView -> lifecycleOwner
            else -> null
        } ?: return

        // A null or empty message returns before any overlay is created.
        if (message?.isNotEmpty() == true) {
            val snackbarView = root.context

            // The fixed id is what lets the next call find and remove this overlay.
            val coordinator = CoordinatorLayout(snackbarView).apply {
                id = R.id.ec_snackbar
            }

            // Removing the earlier overlay stops overlays from stacking up on the root with each
            // call.
            root.findViewById<View>(R.id.ec_snackbar)?.let {
                root.removeView(it)
            }

            // Added last, so the overlay draws above the root's existing children.
            root.addView(coordinator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The Snackbar's own text stays empty; the message is shown through the inflated
            // layout instead.
            val snackbar  = Snackbar.make(coordinator, "", length)

            val mLayout = snackbar.view
            // Inflated without a parent, because its layout params are supplied when it is added
            // to the Snackbar view.
            val toast = LayoutInflater.from(snackbarView).inflate(R.layout.ec_layout_toast, null)
            val tvToast = toast.findViewById<TextView>(R.id.tv_toast)
            val llStatus = toast.findViewById<View>(R.id.ll_status)
            val ivStatus = toast.findViewById<ImageView>(R.id.iv_status)
            val tvStatus = toast.findViewById<TextView>(R.id.tv_status)
            val tvBtn = toast.findViewById<TextView>(R.id.tv_btn)

            // Status 0, 1 and 2 hide the plain text and show the status row; only 1 and 2 replace
            // the icon, with the success or failure image.
            if (status == 0) {
                tvToast.visibility = View.GONE
                llStatus.visibility = View.VISIBLE
                tvStatus.text = message
            } else if (status == 1) {
                tvToast.visibility = View.GONE
                llStatus.visibility = View.VISIBLE
                tvStatus.text = message
                ivStatus.setBackgroundResource(R.drawable.ec_ic_success_light)
            } else if (status == 2) {
                tvToast.visibility = View.GONE
                llStatus.visibility = View.VISIBLE
                tvStatus.text = message
                ivStatus.setBackgroundResource(R.drawable.ec_ic_failed_light)
            }

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            val layoutParams = FrameLayout.LayoutParams(-1, -2)
            // A larger bottom margin lifts the toast higher on screen; with a height of 2000 px,
            // gravity 2 gives 1500, 1 gives 1000, and anything else gives 500.
            layoutParams.bottomMargin = if (gravity == 2)
                AppContext.application.resources.displayMetrics.heightPixels.times(3).div(4)
            else if (gravity == 1)
                AppContext.application.resources.displayMetrics.heightPixels.div(2)
            else
                AppContext.application.resources.displayMetrics.heightPixels.div(4)
            // The button is made visible only for non-empty action text.
            if (actionText?.isNotEmpty() == true) {
                tvBtn.visibility = View.VISIBLE
                tvBtn.text = actionText
            }
            // The listener is set in every case, and clicking does not dismiss the Snackbar.
            tvBtn.setOnClickListener {
                onActionClick(actionFun, it)
            }
            // The transparent background leaves only the inflated layout visible.
            mLayout.setBackgroundColor(Color.TRANSPARENT)
            // When the Snackbar view is not a FrameLayout, the custom content is never attached.
            if (mLayout is FrameLayout) {
                mLayout.addView(toast, layoutParams)
            }

            snackbar.show()
        }
    }

    /**
     * Does nothing when no action was given.
     */
    private fun onActionClick(action: (() -> Unit)?, view: View) {
        action?.invoke()
    }
}
