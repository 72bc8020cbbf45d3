package com.quaralia.app.util

import android.app.Activity
import android.view.MotionEvent
import android.view.Window
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * Gesture helper of the main screen: once attached, a swipe from the left edge to the right (over
 * a third of the screen width) sends the app to the background, as leaving the main screen does.
 * Without animation the task moves back with no transition.
 */
class MainHelper(private val activity: Activity) {

    private var swipeEnabled = false
    private var animated = true
    private var downX = -1f

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun setAnimated(animated: Boolean) {
        this.animated = animated
    }

    /** Watches the window's touches; the window still gets every event. */
    fun attach() {
        val window = activity.window ?: return
        val original = window.callback ?: return
        val handler = InvocationHandler { _, method, args ->
            if (method.name == "dispatchTouchEvent" && args?.size == 1) {
                onTouch(args[0] as MotionEvent)
            }
            if (args == null) method.invoke(original) else method.invoke(original, *args)
        }
        window.callback = Proxy.newProxyInstance(
            Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java), handler
        ) as Window.Callback
    }

    private fun onTouch(event: MotionEvent) {
        if (!swipeEnabled) return
        val width = activity.resources.displayMetrics.widthPixels
        val edge = 24 * activity.resources.displayMetrics.density
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = if (event.x <= edge) event.x else -1f
            MotionEvent.ACTION_UP -> {
                if (downX >= 0 && event.x - downX > width / 3f) {
                    activity.moveTaskToBack(true)
                    if (!animated) activity.overridePendingTransition(0, 0)
                }
                downX = -1f
            }
            MotionEvent.ACTION_CANCEL -> downX = -1f
        }
    }
}
