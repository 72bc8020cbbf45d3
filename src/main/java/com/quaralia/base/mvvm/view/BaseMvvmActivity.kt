/*
 * Extends the control activity with lazily created LoadingViewModel instances whose view and load
 * states drive the shared root layout. On first access, generateViewModel gets the view model from
 * this activity's ViewModelProvider. It then subscribes to the view model's state with the
 * activity as the lifecycle owner.
 */
package com.quaralia.base.mvvm.view

import androidx.lifecycle.ViewModelProvider
import app.ui.state.LoadState
import app.ui.loading.LoadingViewModel

/**
 * @description 基于MVVM 架构的 基类
 *
 * @see [BaseControlActivity]
 */
abstract class BaseMvvmActivity : BaseControlActivity() {

    private fun innerObserveViewState(viewModel: LoadingViewModel) {
        viewModel.viewStateLiveData.observe(
            this
        ) {
            // Each view state that is emitted is passed straight to the multi-state view.
            rootBinding.multiStateView.setCurrentViewState(it)
        }

        viewModel.loadStateLiveData.observe(
            this
        ) {
            // Only SUCCESS and FAILED end the refresh, reporting success or failure respectively;
            // any other load state leaves the refresh layout untouched.
            when (it) {
                LoadState.SUCCESS -> {
                    rootBinding.refreshLayout.finishRefresh(true)
                }
                LoadState.FAILED -> {
                    rootBinding.refreshLayout.finishRefresh(false)
                }
                else -> {  }
            }
        }
    }

    /**
     * [LoadingViewModel] 代理
     */
    fun <T : LoadingViewModel> generateViewModel(initializer: () -> Class<T>): Lazy<T> = lazy {
        // The observers are attached once per Lazy, when its value is first read.
        ViewModelProvider(this)[initializer.invoke()].apply { innerObserveViewState(this) }
    }

}
