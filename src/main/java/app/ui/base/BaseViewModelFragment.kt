/*
 * Creates fragment-scoped ViewModels that, on first use, also wire their view-state and load-state
 * LiveData to the shell's multi-state view and refresh layout.
 */
package app.ui.base

import androidx.lifecycle.ViewModelProvider
import app.ui.loading.LoadingViewModel
import app.ui.state.LoadState

/**
 * 基类，ViewModel相关
 */
abstract class BaseViewModelFragment : BaseToolbarFragment() {

    fun <T : LoadingViewModel> generateViewModel(initializer: () -> Class<T>): Lazy<T> =
        lazy {
            val vm = ViewModelProvider(this).get(initializer())
            innerObserveViewState(vm)
            vm
        }

    open fun innerObserveViewState(viewModel: LoadingViewModel) {
        viewModel.viewStateLiveData.observe(this) {
            rootBinding.multiStateView.setCurrentViewState(it)
        }
        viewModel.loadStateLiveData.observe(this) {
            // SUCCESS and FAILED end the refresh with the matching result; any other state is
            // ignored.
            when (it) {
                LoadState.SUCCESS -> {
                    rootBinding.refreshLayout.finishRefresh(true)
                }
                LoadState.FAILED -> {
                    rootBinding.refreshLayout.finishRefresh(false)
                }
                else -> {
                }
            }
        }
    }

}
