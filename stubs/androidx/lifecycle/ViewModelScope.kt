// Stand-in for AndroidX lifecycle-viewmodel-ktx: viewModelScope, a main-thread coroutine scope
// cancelled when the ViewModel is cleared.
package androidx.lifecycle

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private const val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"

val ViewModel.viewModelScope: CoroutineScope
    get() = synchronized(bag) {
        bag[JOB_KEY] as CoroutineScope? ?: CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also {
            bag[JOB_KEY] = it
            if (isCleared) it.close()
        }
    }

private class CloseableCoroutineScope(override val coroutineContext: CoroutineContext) : Closeable, CoroutineScope {
    override fun close() = coroutineContext.cancel()
}
