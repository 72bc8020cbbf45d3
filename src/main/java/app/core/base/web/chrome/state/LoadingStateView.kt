package app.core.base.web.chrome.state

/**
 * What a page shows while it loads: the app's icon and name, and the progress (0..1).
 */
interface LoadingStateView {
    fun setDesc(desc: CharSequence?)

    fun loadIcon(uri: String?)

    fun startLoading()

    fun stopLoading()

    fun setProgress(progress: Float)
}
