/*
 * An image view that debounces clicks and dims while pressed. setOnClickListener installs the view
 * itself as the real listener and keeps the caller's listener. onClick turns clicking off for 500
 * ms, then forwards the click. While clickable, onTouchEvent sets alpha to 0.6 on down and back to
 * 1.0 on up or cancel.
 */
package com.quaralia.ec.ui.widget.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

open class ECImageView(context: Context?, attrs: AttributeSet?) :
    AppCompatImageView(context!!, attrs), View.OnClickListener {
    //=============================================================================================
    //                                  重要函数
    //=============================================================================================

    override fun onClick(v: View) {
        // Example: taps at 0 ms and 200 ms deliver only the first; a tap at 600 ms is delivered
        // again.
        isClickable = false
        postDelayed({ isClickable = true }, 500L)
        // Forwarded after the re-enable is scheduled, so the lockout applies even if the listener
        // throws.
        delegateClickListener?.onClick(v)
    }

    //=============================================================================================
    //                                  相关变量
    //=============================================================================================

    // View的点击监听，这里均对点击事件进行防连点处理
    private var delegateClickListener: OnClickListener? = null

    //=============================================================================================
    //                                  父类函数
    //=============================================================================================
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // During the lockout a press does not dim the image.
        if (!isClickable) {
            alpha = 1.0F
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    alpha = 0.6F
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    alpha = 1.0F
                }
                else -> {}
            }
        }

        // The base class still does click detection, which calls onClick only while the view is
        // clickable.
        return super.onTouchEvent(event)
    }

    /**
     * Even a null listener makes the view clickable with this as handler; onClick then starts the
     * lockout and forwards to nothing.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // 点击重置为防连点
        super.setOnClickListener(this)
        delegateClickListener = listener
    }
}
