/*
 * Shows an applet's details page from a JSON string passed in the fragment arguments under the key
 * "detail". initData parses it into aboutApplet and wires the filing-number link, and observeData
 * copies the entity's text fields into the layout. observeData shows values only if initData has
 * already parsed the entity; otherwise every field gets an empty string.
 */
package app.applet.info

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import com.quaralia.base.mvvm.view.FragmentViewBindingProperty
import com.quaralia.ec.R
import com.quaralia.ec.databinding.EcActivityMoreBinding
import com.quaralia.ec.network.domain.ECAboutAppletEntity
import com.quaralia.ec.serviceprovider.IECOnClickFilingnumberServiceProvider
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.google.gson.Gson
import app.applet.AppletLauncher
import app.service.ServiceLocator
import app.ui.base.BaseViewModelFragment
import app.frame.page.web.settings.PageSettings

class AppletInfoFragment : BaseViewModelFragment(){

    private var aboutApplet: ECAboutAppletEntity? = null

    // Inflates the page layout and attaches it to the base fragment's container
    val binding: EcActivityMoreBinding by FragmentViewBindingProperty { fragment: Fragment ->
        val inflater = LayoutInflater.from(fragment.context)
        EcActivityMoreBinding.inflate(inflater).also {
            rootBinding.contentContainer.addView(it.root)
        }
    }

    companion object {
        /**
         * A null bundle leaves arguments null, so initData parses nothing and the filing number
         * stays hidden.
         */
        fun newInstance(bundle: Bundle?): AppletInfoFragment {
            return AppletInfoFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun initData() {
        val gson = Gson()
        val content = arguments?.getString("detail")
        // Null or empty content leaves aboutApplet null; malformed JSON makes Gson throw.
        if (content.isNullOrEmpty().not()) {
            aboutApplet = gson.fromJson(content, ECAboutAppletEntity::class.java)
        }
        val filingNumber = aboutApplet?.filingnumber
        // Covers both a missing entity and a blank number, hiding the link in either case.
        if(filingNumber.isNullOrEmpty()){
            binding.tvFilingNumber.visibility = View.GONE
        }else{
            val filingNumberClick =
                ServiceLocator.loadService(IECOnClickFilingnumberServiceProvider::class.java)
            binding.tvFilingNumber.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            binding.tvFilingNumber.text = aboutApplet?.filingnumber
            binding.tvFilingNumber.setOnClickListener(View.OnClickListener {
                // A provider returning true has handled the click itself; a missing provider or a
                // false result falls through to opening the query URL.
                if (filingNumberClick == null || !filingNumberClick.onFilingNumberClick(
                        this, aboutApplet
                    )
                ) {
                    // Plain let, not ?.let, so a null entity or URL still reaches the fallback to
                    // the string resource.
                    val filingNumberUrl = aboutApplet?.filingnumberqueryurl.let {
                        if (it.isNullOrEmpty()) {
                            getString(R.string.ec_filing_number_url)
                        } else it
                    }
                    AppletLauncher(this).apply {
                        setPageUrl(filingNumberUrl)
                        launch()
                    }
                }
            })
        }
    }

    override fun initView() {
        setupToolbar()
    }

    override fun observeData() {
        // Each field falls back to an empty string when the entity or the value is null.
        binding.tvSource.text = aboutApplet?.source ?: ""
        binding.tvAppKey.text = aboutApplet?.appkey ?: ""
        binding.tvClassify.text = aboutApplet?.classifyname ?: ""
        binding.tvDescription.text = aboutApplet?.applicationdesc ?: ""
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(showToolbar = true, fitStatusBar = true)
    }

    private fun setupToolbar() {
        // -1 as an ARGB colour int is opaque white.
        toolbarHelper.setToolbarBackgroundColor(-1)
        toolbarHelper.setNavVisible(false)
        toolbarHelper.setTitle(getString(R.string.ec_more_information))
        toolbarHelper.addLinearView(ECPrimeAuxiliaryView(context, false, true, true).apply {
            // The toolbar's left action closes the hosting web activity.
            setOnLeftListener {
                popWebActivity()
            }
        }, R.id.toolbar_left_a)
    }

    private fun popWebActivity() {
        val activity = activity
        // Does nothing when the fragment is hosted by any other activity.
        if (activity is ECWebActivity) {
            activity.pop()
        }
    }
}
