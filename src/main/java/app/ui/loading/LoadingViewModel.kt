/*
 * Holds screen-state LiveData and two Observable extensions that report request progress into it
 * as side effects, leaving the stream's items unchanged.
 */
package app.ui.loading

import app.ui.state.LoadState
import app.ui.state.ViewState
import com.quaralia.base.mvvm.event.SingleLiveData
import io.reactivex.Observable

open class LoadingViewModel : BaseViewModel() {

    private var loadingCount = 0

    val viewStateLiveData = SingleLiveData<ViewState>()

    val loadStateLiveData = SingleLiveData<LoadState>()

    val loadingCountLiveData = SingleLiveData<Int>()

    val errorLiveData = SingleLiveData<Exception>()

    fun <T> Observable<T>.withLoadingCount(): Observable<T> {
        return doOnSubscribe {
            // The counter rises per subscription and falls on termination or dispose, so two
            // overlapping calls post 1, 2, 1, 0.
            loadingCount++
            loadingCountLiveData.postValue(loadingCount)
        }.doFinally {
            loadingCount--
            loadingCountLiveData.postValue(loadingCount)
        }
    }

    fun <T> Observable<T>.withLoadState(
        showState: Boolean
    ): Observable<T> {
        return doOnSubscribe {
            if (showState) loadStateLiveData.postValue(LoadState.REFRESHING)
        }.doOnError {
            if (showState) loadStateLiveData.postValue(LoadState.FAILED)
        }.doOnNext {
            // SUCCESS is posted per item, not on completion, so a stream that completes empty
            // leaves REFRESHING as the last state.
            if (showState) loadStateLiveData.postValue(LoadState.SUCCESS)
        }
    }

}
