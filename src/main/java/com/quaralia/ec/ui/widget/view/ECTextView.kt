/*
 * Text view that dims to 60% opacity while pressed and ignores further clicks for 500 ms after
 * each click. It does this by wrapping whatever listener it is given.
 */
package com.quaralia.ec.ui.widget.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

open class ECTextView(context: Context?, attrs: AttributeSet?) :
    AppCompatTextView(context!!, attrs), View.OnClickListener {
    private var clickListener: OnClickListener? = null
    override fun onClick(v: View) {
        isClickable = false
        // Clickability is switched off before the wrapped listener runs. It is restored 500 ms
        // later through the view's message queue.
        postDelayed({ isClickable = true }, 500)
        clickListener?.onClick(v)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While clicks are locked, any touch keeps full opacity, so the view shows no pressed
        // state during the lock.
        if (!isClickable) {
            alpha = 1f
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    alpha = 0.6f
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    alpha = 1f
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The view always registers itself as the real listener, so every click goes through
        // onClick's lock. The caller's listener is stored and called from there.
        super.setOnClickListener(this)
        clickListener = l
    }
}
