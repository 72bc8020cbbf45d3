// Stand-in for AndroidX lifecycle-runtime-ktx: lifecycleScope, a coroutine scope on the main
// thread that is cancelled when the owner's lifecycle is destroyed.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

val LifecycleOwner.lifecycleScope: CoroutineScope
    get() = lifecycle.coroutineScope

val Lifecycle.coroutineScope: CoroutineScope
    get() = synchronized(this) {
        (scope as CoroutineScope?) ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { s ->
            scope = s
            if (currentState == Lifecycle.State.DESTROYED) {
                s.cancel()
            } else {
                addObserver(LifecycleEventObserver { source, _ ->
                    if (source.lifecycle.currentState == Lifecycle.State.DESTROYED) s.cancel()
                })
            }
        }
    }
