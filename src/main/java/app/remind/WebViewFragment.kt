/*
 * Shows the string form of the "pageUrl" argument as markup inside an editable HTML div in a
 * WebView, under a white toolbar whose left control finishes the host activity. initView inflates
 * the binding and adds it to the base container. initData uses that binding, so initView must run
 * before it.
 */
package app.remind

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import app.applet.WebBinding
import app.ui.base.BaseViewModelFragment
import app.frame.page.web.settings.PageSettings
import com.quaralia.ec.R
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView

class WebViewFragment : BaseViewModelFragment() {
    lateinit var binding: WebBinding

    override fun providePageSettings(): PageSettings {
        return PageSettings(useImmersionBar = true, smartEnablePlaceholder = true)
    }

    override fun initView() {
        binding = WebBinding.inflate(LayoutInflater.from(context))
        rootBinding.contentContainer.addView(binding.root)
        setupToolbar()
    }

    override fun observeData() {}
    override fun initData() {
        // Without a pageUrl argument, h5Data stays empty and no markup is built.
        var h5Data = ""
        val pageUrl = arguments?.get("pageUrl")
        if (pageUrl != null) {
            // The value is placed into the body as markup rather than loaded as a URL; the
            // viewport meta turns off user zoom.
            h5Data =
                ("<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\">"
                        + "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0,user-scalable=no"
                        + "\" name=\"viewport\"/></head><body ><div contenteditable=\"true\">"
                        + pageUrl
                        + "</div></body></html>")
        }
        binding.webView.loadDataWithBaseURL(null, h5Data, "text/html", "utf-8", null)
    }


    fun setupToolbar() {
        toolbarHelper.setToolbarBackgroundColor(Color.WHITE)
        toolbarHelper.setNavVisible(false)
        toolbarHelper.setTitle(getString(R.string.ec_sysweb_title))
        val leftView = ECPrimeAuxiliaryView(context, false, true, true)
        leftView.setOnLeftListener { activity?.finish() }
        toolbarHelper.addLinearView(leftView, R.id.toolbar_left_a)
    }

    companion object {
        fun newInstance(pageUrl: Bundle?): WebViewFragment {
            val fragment = WebViewFragment()
            // The whole Bundle becomes the arguments, so initData reads its "pageUrl" key.
            fragment.arguments = pageUrl
            return fragment
        }
    }
}
