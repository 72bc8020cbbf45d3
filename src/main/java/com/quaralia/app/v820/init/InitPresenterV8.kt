package com.quaralia.app.v820.init

import timber.log.Timber

/**
 * Start-up steps of the v8 init page report here: each step's outcome and its log lines.
 */
class InitPresenterV8 {

    companion object Callback {
        /** Records whether init step [step] succeeded. */
        @JvmStatic
        fun combineResult(step: Int?, success: Boolean?) {
            Timber.d("init step %s: %s", step, if (success == true) "done" else "failed")
        }

        @JvmStatic
        fun onLog(message: String?) {
            Timber.d(message)
        }
    }
}
