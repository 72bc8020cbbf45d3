/*
 * Keeps its own list of visited URLs next to the WebView's back stack and uses it to choose the
 * back controls in the hosting fragment's toolbar. doUpdateVisitedHistory and
 * shouldOverrideUrlLoading add, trim or collapse that list, then call updateToolbarByHistory,
 * which may install an ECPrimeAuxiliaryView whose listeners are the nested action classes. The
 * flags currentIsReload and currentIsBackward are set before a navigation and read in
 * doUpdateVisitedHistory. onPageStarted and onPageFinished maintain currentIsFinished, so the
 * error callbacks only report failures of the main URL while it is still loading. The fragment is
 * held weakly, so every use of it allows for it being gone.
 */
package app.web.chrome2

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.applet.WebAppManager
import app.auth.check.ErrorMessages
import app.lib.web.storage.ErrorCode
import app.ui.state.ViewState
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.ECWebFragment
import java.lang.ref.WeakReference

/**
 * webview 跳转客户端
 *
 * 用来处理返回逻辑以及服务返回上层错误的处理逻辑
 */
open class WebHistoryClient(private val fragmentRef: WeakReference<ECWebFragment>) : WebViewClient() {

    /**
     * The setter is private, but the ArrayList itself is mutable through the getter. Index 0 is
     * treated as the entry URL by doHistoryUrlsClear.
     */
    var historyUrls = arrayListOf<String>()
        private set

    /**
     * 为 true 时，下一次 doUpdateVisitedHistory 会清空历史记录，只保留首个 url 和当前 url
     */
    var currentIsReload = false

    /**
     * 记录历史 url，忽略空地址、about:blank 和带 jsessionid 的地址，不重复记录
     */
    open fun addHistoryUrl(url: String?) {
        if (url.isNullOrEmpty() || url == "about:blank") return
        if (url.contains(";jsessionid=")) return
        // The contains check is a linear scan, and a revisited URL keeps its first position rather
        // than moving to the end.
        if (!historyUrls.contains(url)) {
            historyUrls.add(url)
        }
    }

    // 是否正在后退，doUpdateVisitedHistory 之后复位
    var currentIsBackward = false

    /**
     * Three cases. After a reload flag, [A,B] with url C becomes [A,C] and the WebView's own
     * history is cleared. On a backward step, [A,B,C] becomes [A,B], but a single entry is never
     * removed. A new URL is added only when the list is empty or the WebView can go back, so a
     * second URL arriving while the WebView has no back entry is not recorded.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        val fragment = fragmentRef.get()
        if (!url.isNullOrEmpty() && url != "about:blank") {
            if (currentIsReload) {  // 刷新后只保留首个 url 和当前 url
                view?.clearHistory()
                doHistoryUrlsClear()
                historyUrls.add(url)
                currentIsReload = false
            } else if (!historyUrls.contains(url) && !currentIsBackward) {
                // 初始或跳转
                if (historyUrls.isEmpty() || view == null || view.canGoBack()) {
                    // addHistoryUrl still applies its own filters here, so a jsessionid URL is
                    // skipped even on this path.
                    addHistoryUrl(url)
                }
            } else if (currentIsBackward && historyUrls.size > 1) {
                // 后退时移除最后一条记录
                historyUrls.removeAt(historyUrls.lastIndex)
            }
            updateToolbarByHistory(fragment, view, url)
        }
        // The first branch excludes about:blank, so this separate check is the only handling for a
        // blank page reached by going back with nothing left behind it.
        if (url == view?.url) {
            if (url == "about:blank" && view?.canGoBack() == false && currentIsBackward && fragment != null) {
                // 到头了
                fragment.webBack()
            }
        }
        // The flag is reset on every callback, so it affects only the history update that follows
        // the back step.
        currentIsBackward = false
    }

    /**
     * Keeps only the first entry: [A,B,C] becomes [A], and an empty list stays empty.
     */
    fun doHistoryUrlsClear() {
        val item = historyUrls.getOrNull(0)
        historyUrls.clear()
        if (!item.isNullOrEmpty()) {
            historyUrls.add(item)
        }
    }

    /**
     * 根据历史记录更新工具栏左侧的按钮
     */
    open fun updateToolbarByHistory(fragment: ECWebFragment?, view: WebView?, url: String?) {
        // Both lookups are null when the fragment, its binding or the view is missing, and the
        // later branches depend on which of them exists.
        val leftA = fragment?.toolbarBinding?.leftContainer?.findViewById<View>(R.id.toolbar_left_a)
        val leftB = fragment?.toolbarBinding?.leftContainer?.findViewById<View>(R.id.toolbar_left_b)
        // The first branch covers fragments in ECWebActivity whose tag is not "1". The second
        // creates a control only when none exists and more than one URL is recorded. The final
        // block runs for every case except the first.
        if (fragment?.activity is ECWebActivity && fragment.tag != "1" && WebAppManager.shouldLoadLocally(fragment)) {
            if (leftB != null) {
                if (leftB is ECPrimeAuxiliaryView) {
                    // An existing control has its right listener replaced on every call, and a
                    // leftB of another type is left unchanged.
                    leftB.setOnRightListener(BackAndClearAction(fragment, view, this))
                }
            } else {
                // 以最后一个匹配当前 url 的页面配置为准
                var navigationBarBackStyle = false
                // Every matching page overwrites the flag, so list order decides. With pages "/a"
                // (backsingle) then "/a/b" (not), url "/a/b/c" ends up false.
                fragment.viewModel.configLiveData.getValue()?.pages?.forEach {
                    val path = it.path
                    if (!path.isNullOrEmpty() && !url.isNullOrEmpty() && (url.startsWith(path) || url.contains(
                                "$path?"
                            ))
                    ) {
                        navigationBarBackStyle = it.window?.navigationBarBackStyle == "backsingle"
                    }
                }
                // The control is added only if neither the matched page nor the window-level
                // config asks for "backsingle".
                if (!navigationBarBackStyle && fragment.viewModel.configLiveData
                        .value?.window?.navigationBarBackStyle != "backsingle"
                ) {
                    val toolbarHelper = fragment.toolbarHelper
                    var auxiliaryAppletView = ECPrimeAuxiliaryView(
                        fragment.context,
                        false,
                        true,
                        false
                    )
                    auxiliaryAppletView.setOnLeftListener(BackButtonAction(fragment))
                    auxiliaryAppletView.setOnRightListener(
                        BackStepAndClearAction(
                            fragment,
                            view,
                            this
                        )
                    )
                    // Registered as toolbar_left_b, so the next call finds leftB and only rewires
                    // its listener.
                    toolbarHelper.addLinearView(auxiliaryAppletView, R.id.toolbar_left_b)
                }
            }
            // Returning here skips the removal and trimming logic at the end.
            return
        } else if (leftA == null && leftB == null &&
            view?.url != "about:blank" && historyUrls.size > 1 && WebAppManager.shouldLoadLocally(
                fragment
            ) && fragment != null
        ) {
            val toolbarHelper = fragment.toolbarHelper
            if (toolbarHelper != null) {
                var auxiliaryAppletView = ECPrimeAuxiliaryView(
                    fragment.context,
                    false,
                    true,
                    false
                )
                // The left side steps back once. The right side rewinds the whole history through
                // ToolbarRefreshAction.
                auxiliaryAppletView.setOnLeftListener(BackButtonFallback(fragment))
                auxiliaryAppletView.setOnRightListener(
                    ToolbarRefreshAction(
                        auxiliaryAppletView,
                        fragment, view, this, url
                    )
                )
                toolbarHelper.addLinearView(auxiliaryAppletView, R.id.toolbar_left_b)
            }
        }
        if (leftB != null) {
            // A tag "1" fragment whose WebView has nothing to go back to loses the control
            // entirely.
            if (view?.canGoBack() == false && fragment?.tag == "1") {
                fragment?.toolbarBinding?.leftContainer?.removeView(leftB)
            } else if (leftB is ECPrimeAuxiliaryView && url != null && historyUrls.contains(url)) {
                historyUrls.remove(url)
            }
        }
    }

    /**
     * webview 加载开始
     */
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        // currentIsFinished stays false from page start until onPageFinished, and the error
        // handlers act only in that window.
        currentIsFinished = false
        super.onPageStarted(view, url, favicon)
    }

    var currentIsFinished: Boolean = false

    /**
     * webview 加载结束
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        currentIsFinished = true
        super.onPageFinished(view, url)
    }

    /**
     * 6.0以上 web错误异常的捕捉处理
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // Only the main document counts. A failed sub-resource has a different URL from view.url
        // and falls through to the default handling.
        val urlError = view?.url == request?.url?.toString()
        if (urlError && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null && !currentIsFinished) {
            // Only codes listed in ErrorCode are surfaced. postValue lets the view model receive
            // them from the WebView callback thread.
            if (ErrorCode.values().any { it.code() == error.errorCode }) {
                fragmentRef.get()?.viewModel?.viewStateLiveData?.postValue(ViewState.UNKNOWN_ERROR)
                fragmentRef.get()?.viewModel?.errorLiveData?.postValue(
                    Exception(
                        ErrorMessages.getErrorMessage(
                            error.errorCode
                        )
                    )
                )
                // Returning skips the default handling for errors already reported to the view
                // model.
                return
            }
        }
        super.onReceivedError(view, request, error)
    }

    /**
     * Http 错误的捕捉处理
     */
    override fun onReceivedHttpError(
        view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
    ) {
        // 只处理主链接的请求错误
        val urlError = view?.url == request?.url?.toString()
        if (urlError && errorResponse != null && !currentIsFinished) {
            // The same ErrorCode entries are compared here against HTTP status codes rather than
            // WebView error codes.
            if (ErrorCode.values().any { it.code() == errorResponse.statusCode }) {
                fragmentRef.get()?.viewModel?.viewStateLiveData?.postValue(ViewState.UNKNOWN_ERROR)
                fragmentRef.get()?.viewModel?.errorLiveData?.postValue(
                    Exception(
                        ErrorMessages.getHttpErrorMessage(
                            errorResponse.statusCode
                        )
                    )
                )
                return
            }
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * 记录跳转的 url 并更新工具栏
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url.toString()
        // Repeating the last recorded URL neither adds it again nor re-runs the toolbar update.
        if (url.isNotEmpty() && url != "about:blank" && url != historyUrls.lastOrNull()) {
            addHistoryUrl(url)
            updateToolbarByHistory(fragmentRef.get(), view, url)
        }
        // WebViewClient's default returns false, so the WebView still loads the URL itself.
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Parses the fragment tag as a step count. Tag "3" calls webBack(true) twice (2..3), then
     * clears the WebView history and trims the list to its first entry. A null tag or a value of 1
     * or less does nothing, and a non-numeric tag makes toInt throw.
     */
    class BackAndClearAction(
        private val fragment: ECWebFragment,
        private val view: WebView?,
        private val client: WebHistoryClient
    ) : () -> Unit {
        override fun invoke() {
            backAndClear()
        }

        private fun backAndClear() {
            val steps = fragment.tag?.toInt()
            if ((steps ?: 0) > 1) {
                steps?.let {
                    for (i in 2..it) {
                        fragment.webBack(true)
                    }
                }
                view?.clearHistory()
                client.doHistoryUrlsClear()
            }
        }
    }

    /**
     * Steps back once through the fragment's own webBack.
     */
    class BackButtonAction(private val fragment: ECWebFragment) : () -> Unit {
        override fun invoke() {
            goBack()
        }

        private fun goBack() {
            fragment.webBack()
        }
    }

    /**
     * Behaves the same as BackButtonAction and is the left listener of the control created in the
     * second branch of updateToolbarByHistory.
     */
    class BackButtonFallback(private val fragment: ECWebFragment) : () -> Unit {
        override fun invoke() {
            goBackFallback()
        }

        private fun goBackFallback() {
            fragment.webBack()
        }
    }

    /**
     * Uses the same tag-count logic as BackAndClearAction and is attached as the right listener of
     * controls created in the first branch.
     */
    class BackStepAndClearAction(
        private val fragment: ECWebFragment,
        private val view: WebView?,
        private val client: WebHistoryClient
    ) : () -> Unit {
        override fun invoke() {
            backStepAndClear()
        }

        private fun backStepAndClear() {
            val steps = fragment.tag?.toInt()
            if ((steps ?: 0) > 1) {
                steps?.let {
                    for (i in 2..it) {
                        fragment.webBack(true)
                    }
                }
                view?.clearHistory()
                client.doHistoryUrlsClear()
            }
        }
    }

    /**
     * Captures the URL at creation time so the toolbar can be rebuilt for it after the reset.
     */
    class ToolbarRefreshAction(
        private val view: ECPrimeAuxiliaryView,
        private val fragment: ECWebFragment,
        private val webView: WebView?,
        private val client: WebHistoryClient,
        private val url: String?
    ) : () -> Unit {
        override fun invoke() {
            clearAndRefreshToolbar()
        }

        private fun clearAndRefreshToolbar() {
            // The reset runs only when onNbBackClick(fragment, false) returns false. It then
            // rewinds the WebView while it can go back, clears its history, trims the list to the
            // first entry and recomputes the toolbar.
            if (!view.onNbBackClick(fragment, false)) {
                while (webView != null && webView.canGoBack()) {
                    webView.goBack()
                }
                webView?.clearHistory()
                client.doHistoryUrlsClear()
                client.updateToolbarByHistory(fragment, webView, url)
            }
        }
    }

}
