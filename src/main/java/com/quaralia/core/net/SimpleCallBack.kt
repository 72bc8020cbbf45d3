package com.quaralia.core.net

/**
 * The callback of a SimpleRequest is the app's response callback: one thing under two names.
 */
typealias SimpleCallBack<T> = app.core.callback.ResponseCallback<T>
