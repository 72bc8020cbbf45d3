package app.core.base.web.chrome.state

/**
 * What a page shows when loading failed: a description of the error and a retry action.
 */
interface ErrorStateView {
    fun setRetryListener(retry: (() -> Unit)?)

    fun setDesc(desc: CharSequence?)
}
