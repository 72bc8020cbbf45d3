/*
 * Shows a document preview page. go packs the preview URL, file name, download URL, orientation
 * and an origin flag into a route to /activity/previewfile, and initView reads the same extra keys
 * back. initView applies the orientation, builds a WebView with JavaScript on and local file and
 * content access off, loads the URL and sets the toolbar title. The right toolbar button either
 * passes the file to DownloadActivity or closes the page, depending on the origin flag.
 */
package com.quaralia.app.widget.previewfile

import android.content.Context
import android.content.pm.ActivityInfo
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.quaralia.app.R
import com.quaralia.app.view.DownloadActivity
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import app.common.AppContext
import lib.shared.ui.page.settings.PageSettingsBean

/**
 * 文档预览页
 */
@Route(path = "/activity/previewfile")
class PreviewFileActivity : BaseMvvmActivity() {

    companion object {
        @JvmStatic
        fun go(
            context: Context,
            previewurl: String,
            fileName: String?,
            downloadUrl: String?,
            orientation: String,
            fromejs: Boolean
        ) {
            // These extra keys must match the ones initView reads. An orientation of "-1" becomes
            // SCREEN_ORIENTATION_USER (2). Any other string goes through toInt, so a non-numeric
            // value throws NumberFormatException before navigation happens.
            PageRouter.getsInstance().build("/activity/previewfile")
                .withString("filename", fileName).withString("downloadurl", downloadUrl)
                .withInt(
                    "orientation", if (orientation == "-1") ActivityInfo.SCREEN_ORIENTATION_USER else orientation.toInt()
                )
                .withString("previewurl", previewurl).withBoolean("isfromejs", fromejs)
                .navigation(context)
        }
    }

    private var fileName: String? = null
    private var downloadUrl: String? = null
    private var previewUrl: String? = null
    private var fromEjs: Boolean = false
    lateinit var webView: WebView
    /**
     * Defaults to SCREEN_ORIENTATION_USER, which initView also uses when the extra is absent.
     */
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_USER

    override fun providePageSettings(): PageSettingsBean {
        return PageSettingsBean(true)
    }

    override fun initView() {
        orientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_USER)
        // Only values from UNSPECIFIED (-1) to LOCKED (14) are applied. A value outside that
        // range, such as 20, leaves the orientation untouched.
        if (orientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            && orientation <= ActivityInfo.SCREEN_ORIENTATION_LOCKED
        ) {
            requestedOrientation = orientation
        }
        webView = WebView(this)

        with(webView) {
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = false
                useWideViewPort = true
                loadWithOverviewMode = true
                builtInZoomControls = false

                allowContentAccess = false
                allowFileAccessFromFileURLs = false
                allowFileAccess = false
                cacheMode = WebSettings.LOAD_DEFAULT
                domStorageEnabled = true
                allowUniversalAccessFromFileURLs = false
            }
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS preview from loading HTTP resources.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            webView.settings.blockNetworkImage = false
            webView.settings.setGeolocationEnabled(false)
        }
        rootBinding.contentContainer.addView(webView)
        previewUrl = intent.getStringExtra("previewurl")
        // A missing or empty preview URL leaves the WebView blank, but the rest of the page is
        // still set up.
        if (previewUrl != null && previewUrl?.isNotEmpty() == true) {
            webView.loadUrl(previewUrl!!)
        }
        fileName = intent.getStringExtra("filename")
        downloadUrl = intent.getStringExtra("downloadurl")
        fromEjs = intent.getBooleanExtra("isfromejs", false)
        // Falls back to the file_view string when no file name was passed.
        toolbarHelper.setTitle(
            if (fileName.isNullOrEmpty()) {
                AppContext.application.getString(R.string.file_view)
            } else {
                fileName
            }
        )
        toolbarHelper.bindBackButton(this)
        toolbarHelper.addRightTextView(R.string.preview_right_btn, R.id.toolbar_right_a).setOnClickListener {
            // fromEjs decides what the button does: open the download flow, which also receives
            // the preview URL, or simply close the preview.
            if (fromEjs) {
                DownloadActivity.go(
                    this@PreviewFileActivity,
                    "",
                    downloadUrl,
                    fileName,
                    "",
                    true,
                    false,
                    false,
                    previewUrl
                )
            } else {
                finish()
            }
        }
    }

    override fun initData() {
    }

    override fun observeData() {
    }

}
