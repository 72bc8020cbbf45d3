/*
 * Shows the current activity notice held by NoticeManager, either as web content or as an image,
 * and marks it read when the user follows its link or closes the dialog. initView chooses the
 * mode: a blank imgcontent makes content load into the WebView as a URL, and otherwise the image
 * is loaded through the delegate service. A notice that is clickable and has a non-blank target
 * link opens that link through PageJumper on a web-view touch or an image click. That path also
 * marks the notice read and dismisses the dialog. mBinding is set in onCreateView, and when it is
 * null initView sets only the window animation.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentManager
import com.quaralia.app.R
import app.ui.binding.ImportantActivityDialogBinding
import app.popup.BaseDialog
import app.common.AppContext
import app.common.ServiceLocator
import app.util2.PageJumper
import app.valvirio.auth.NoticeManager

open class ImportantActivityDialog: BaseDialog() {
    private var mBinding: ImportantActivityDialogBinding? = null

    private fun onActivityTouch(targetLink: String?, view: View, event: MotionEvent): Boolean {
        // Any touch event, starting with the first down, opens the link, and returning true
        // consumes it so the WebView neither scrolls nor handles the touch itself.
        PageJumper.openUrlDirect(this, targetLink.orEmpty())
        NoticeManager.markActivityRead()
        dismiss()
        return true
    }

    private fun onActivityImageClick(targetLink: String?, view: View) {
        PageJumper.openUrlDirect(this, targetLink.orEmpty())
        NoticeManager.markActivityRead()
        dismiss()
    }

    private fun onActivityCloseClick(view: View) {
        NoticeManager.markActivityRead()
        dismiss()
    }

    override fun initSize() {
        dialogWidth = AppContext.application.resources.displayMetrics.widthPixels * 0.8f
        // Height is the width plus the close-icon dimension, which leaves a square content area; a
        // 1080 px wide screen gives 864 px plus the icon size.
        dialogHeight =
                dialogWidth * 1 + AppContext.application.resources.getDimension(R.dimen.wpl_activities_close_icon)
    }

    override fun initView(rootView: View) {
        val window = dialog?.window
        if (window != null) {
            val lp = window.attributes
            lp.windowAnimations = R.style.Animation_AppCompat_Dialog
            window.attributes = lp
        }

        // 1：以网页展示文字内容，2：展示图片内容
        val activity = NoticeManager.activity
        // Holds the display mode paired with its source string: 1 with the web content, or 2 with
        // the image content.
        val value = if (activity?.imgcontent.isNullOrBlank()) {
            1 to (activity?.content ?: "")
        } else {
            2 to (activity?.imgcontent ?: "")
        }

        val binding = mBinding
        if (binding != null) {
            // Only iscanclick equal to "1" keeps targetlink; any other value gives an empty link,
            // which leaves both click handlers below unset.
            val targetLink: String? = if (activity?.iscanclick == "1") {
                activity?.targetlink
            } else {
                ""
            }
            when (value.first) {
                1 -> {
                    binding.wvActivitiesContent.visibility = View.VISIBLE
                    binding.ivActivitiesContent.visibility = View.GONE
                    binding.wvActivitiesContent.webViewClient = ActivityWebViewClient()
                    // The content text is loaded directly as a URL.
                    binding.wvActivitiesContent.loadUrl(value.second)
                    binding.wvActivitiesContent.isHorizontalScrollBarEnabled = false
                    binding.wvActivitiesContent.isVerticalScrollBarEnabled = false
                    if (!targetLink.isNullOrBlank()) {
                        binding.wvActivitiesContent.setOnTouchListener { v, event -> onActivityTouch(targetLink, v, event) }
                    }
                }
                2 -> {
                    ServiceLocator.delegateService.loadPreview(
                        context,
                        binding.ivActivitiesContent,
                        value.second
                    )
                    if (!targetLink.isNullOrBlank()) {
                        binding.ivActivitiesContent.setOnClickListener { v -> onActivityImageClick(targetLink, v) }
                    }
                }
            }
            binding.ivActivitiesClose.setOnClickListener { onActivityCloseClick(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = ImportantActivityDialogBinding.inflate(inflater, container, false)
        return mBinding?.root
    }

    open fun showDialog(fm: FragmentManager) {
        show(fm, "important_activity_dialog")
    }

    class ActivityWebViewClient : WebViewClient() {

        /**
         * Returns the default result, which with a client set lets the WebView load a clicked URL
         * itself instead of handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
