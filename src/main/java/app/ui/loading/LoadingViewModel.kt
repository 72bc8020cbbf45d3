package app.ui.loading

import app.ui.state.LoadState
import app.ui.state.ViewState
import com.quaralia.base.mvvm.event.SingleLiveData
import m.a.m_2

open class LoadingViewModel : BaseViewModel() {

    private var loadingCount = 0

    val viewStateLiveData = SingleLiveData<ViewState>()

    val loadStateLiveData = SingleLiveData<LoadState>()

    val loadingCountLiveData = SingleLiveData<Int>()

    val errorLiveData = SingleLiveData<Exception>()

    /**
     * loadingCount is raised in one hook and lowered in the other, each new value posted, so
     * overlapping streams keep it above zero until all finish.
     */
    fun <T> m_2<T>.withLoadingCount(): m_2<T> {
        return C {
            loadingCount++
            loadingCountLiveData.postValue(loadingCount)
        }.w {
            loadingCount--
            loadingCountLiveData.postValue(loadingCount)
        }
    }

    fun <T> m_2<T>.withLoadState(
        showState: Boolean
    ): m_2<T> {
        // States are posted only when showState is true; otherwise the stream returns unchanged.
        return C {
            if (showState) loadStateLiveData.postValue(LoadState.REFRESHING)
        }.z {
            if (showState) loadStateLiveData.postValue(LoadState.FAILED)
        }.B {
            if (showState) loadStateLiveData.postValue(LoadState.SUCCESS)
        }
    }

}
