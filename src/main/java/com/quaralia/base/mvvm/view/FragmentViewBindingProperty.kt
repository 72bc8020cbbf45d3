/*
 * A property delegate that creates a fragment's ViewBinding on first read and caches it for the
 * life of the fragment's view, not the fragment itself. getValue follows the viewLifecycleOwner's
 * lifecycle. When the old view is destroyed the cache is cleared, so a recreated view gets a new
 * binding on its next read.
 */
package com.quaralia.base.mvvm.view

import timber.log.Timber
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewbinding.ViewBinding
import log.core.LogConstants
import log.core.LogFormatter
import kotlin.reflect.KProperty

/**
 * @description Fragment ViewBinding Property
 */
class FragmentViewBindingProperty<F : Fragment, V : ViewBinding>(
    private val viewBinder: (F) -> V
) {

    private var cachedBinding: V? = null

    private fun clearCachedBinding() {
        cachedBinding = null
    }

    operator fun getValue(thisRef: F, property: KProperty<*>): V {
        val viewBinding = cachedBinding
        if (viewBinding == null) {
            // viewLifecycleOwner throws when the fragment has no view, so reads must happen
            // between view creation and view destruction.
            val lifecycle = thisRef.viewLifecycleOwner.lifecycle
            // 创建一个新的 ViewBinding
            val newViewBinding = viewBinder(thisRef)

            // When the view lifecycle is already destroyed, the binding is returned uncached and
            // viewBinder rebuilds it on every read.
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                Timber.tag(LogConstants.defaultTag).w(
                    LogFormatter.format(
                        "Access to viewBinding after Lifecycle is destroyed or hasn't created yet. The instance of viewBinding will not be cached."
                    )
                )
            } else {
                lifecycle.addObserver(ClearOnDestroyLifecycleObserver())
                // Save ViewBinding into the cached value if the new Lifecycle isn't destroyed
                cachedBinding = newViewBinding
            }

            return newViewBinding
        } else {
            return viewBinding
        }
    }

    private inner class ClearOnDestroyLifecycleObserver : LifecycleObserver {

        private val handler = Handler(Looper.getMainLooper())

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            // Clearing waits for the main looper, so reads still running in the current destroy
            // callbacks get the cached binding.
            handler.post { clearCachedBinding() }
        }
    }
}
