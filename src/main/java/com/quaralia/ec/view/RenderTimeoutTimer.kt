/*
 * Fifteen-second countdown that, on expiry, sets the fragment's view state to unknown error and
 * posts a render-timeout exception. The per-second ticks do nothing.
 */
package com.quaralia.ec.view

import android.os.CountDownTimer
import com.quaralia.ec.R as ecR
import app.common.AppContext
import app.ui.state.ViewState

class RenderTimeoutTimer(val fragment: ECWebFragment) : CountDownTimer(15000, 1000) {
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        fragment.viewModel.viewStateLiveData.value = ViewState.UNKNOWN_ERROR
        fragment.viewModel.errorLiveData.value =
            Exception(AppContext.application.getString(ecR.string.ec_error_applet_render_timeout))
    }
}
