/*
 * Loads one applet by appId through an AppLauncher and republishes the launcher's callbacks as
 * LiveData: progress, error state, detail entity, the config kept in ecConfig, and finally the
 * launch URL. Each loadApplet call builds a new launcher tied to viewModelScope.
 */
package app.tab.home

import androidx.lifecycle.viewModelScope
import app.card.launcher.AppLauncher
import app.ui.loading.LoadingViewModel
import app.ui.state.ViewState
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.core.launcher.domain.ECConfigBean
import com.quaralia.ec.network.domain.ECAppletDetailEntity

class AppletViewModel : LoadingViewModel() {

	/**
	 * 注册的模板替换数据，需要从tabBar传递过来
	 */
	var templateParamsFun: ((String) -> String)? = null


	val progressLiveData = SingleLiveData<Float>()
	val urlLiveData = SingleLiveData<String>()
	val detailLiveData = SingleLiveData<ECAppletDetailEntity>()

	var ecConfig: ECConfigBean? = null

	fun loadApplet(appId: String, silent: Boolean = false) {
		// A registered function takes precedence; otherwise the stored one for this appId is read.
		val paramsFun = templateParamsFun ?: ECAppletStorageApi.templateFnMap[appId]
		val launcher = AppLauncher(viewModelScope, appId, "", paramsFun)

		launcher.setOnSuccess {
			viewStateLiveData.value = ViewState.LOADING
			// Scales progress into 0..99: a progress of 50 gives 50 / 100 * 99 = 49.5.
			progressLiveData.value = it.progress / 100.toFloat() * 99
		}
		launcher.setOnFinish {
			viewStateLiveData.value = ViewState.LOADING
			progressLiveData.value = it.progress / 100.toFloat() + 99
		}
		launcher.setOnError {
			// Only the message survives; the error is rewrapped as a plain Exception for
			// observers.
			errorLiveData.value = Exception(it.message)
			viewStateLiveData.value = ViewState.UNKNOWN_ERROR
		}
		launcher.setOnDetailLoaded {
			detailLiveData.value = it
		}
		launcher.setOnConfigLoaded {
			ecConfig = it
		}
		// The view state turns to CONTENT before the URL is posted, so URL observers already see
		// the content state.
		launcher.launch { url ->
			viewStateLiveData.value = ViewState.CONTENT
			urlLiveData.value = url
		}
	}
}
