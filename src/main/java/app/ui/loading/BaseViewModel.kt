package app.ui.loading

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.subjects.CompletableSubject

/**
 * A view model whose Rx subscriptions (through AutoDispose) end when the model is cleared.
 */
open class BaseViewModel : ViewModel(), ScopeProvider {

    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    override fun onCleared() {
        super.onCleared()
        cleared.onComplete()
    }
}
