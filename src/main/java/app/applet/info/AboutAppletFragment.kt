/*
 * Shows an about page for an applet whose details arrive as a JSON string under the "detail"
 * argument. initView parses that JSON into appletDetail, then fills the toolbar, icon and list
 * items and wires the back and share buttons. initData asks the view model to load server details
 * by appguid and registers a more-menu with the service provider. observeData copies the loaded
 * name, description and source into the views.
 */
package app.applet.info

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.quaralia.base.mvvm.view.FragmentViewBindingProperty
import com.quaralia.ec.R
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECAboutAppletServiceProvider
import com.quaralia.ec.ui.widget.primeauxiliary.ECPrimeAuxiliaryView
import com.quaralia.ec.view.ECWebActivity
import com.google.gson.Gson
import app.databinding.AboutAppletBinding
import app.delegate.DelegatorHub
import app.remind.AppletWebViewModel
import app.service.ServiceLocator
import app.ui.base.BaseViewModelFragment
import app.frame.page.web.settings.PageSettings

class AboutAppletFragment : BaseViewModelFragment() {

    /**
     * Stays null until parseData succeeds; every use goes through safe calls, so a missing or
     * empty argument leaves the icon, the menu actions and loading without an applet.
     */
    private var appletDetail: ECAppletDetailEntity? = null

    private val viewModel: AboutAppletViewModel by generateViewModel { AboutAppletViewModel::class.java }

    /**
     * May be null when no provider is registered; all calls on it are safe calls, so share and
     * menu actions then do nothing.
     */
    private val aboutService: IECAboutAppletServiceProvider? =
        ServiceLocator.loadService(IECAboutAppletServiceProvider::class.java)

    // Inflates the page layout and attaches it to the base page's content container
    private val binding: AboutAppletBinding by FragmentViewBindingProperty {
        // Inflated on first access without a parent, then added to the content container, so the
        // first touch of binding also attaches the view.
        AboutAppletBinding.inflate(LayoutInflater.from(it.context)).also { b ->
            rootBinding.contentContainer.addView(b.root)
        }
    }

    override fun initData() {
        // Only a non-empty appguid triggers a load; appletDetail is filled by parseData in
        // initView, so a null here skips loading entirely.
        appletDetail?.appguid?.let {
            if (it.isNotEmpty()) {
                viewModel.loadAboutDetails(appletDetail?.appguid!!)
            }
        }
        // A linked map keeps insertion order, so the entries reach resetMoreMenuList as add,
        // settings, feedback, each sending its own event name with the appid.
        val map = linkedMapOf<String, () -> Unit>(
            (getString(R.string.ec_add_to_my_applet) to {
                aboutService?.onAboutEventCall(appletDetail?.appid, "addApplet")
            }),
            (getString(R.string.ec_settings) to {
                aboutService?.onAboutEventCall(appletDetail?.appid, "settings")
            }),
            (getString(R.string.ec_feedback) to {
                aboutService?.onAboutEventCall(appletDetail?.appid, "feedback")
            }),
        )
        aboutService?.resetMoreMenuList(appletDetail?.appid, map)
    }

    override fun initView() {
        initToolbar()
        parseData()
        // Runs after parseData so the icon comes from the parsed detail; with no detail a null
        // image source is passed.
        DelegatorHub.imageEngineDelegator?.displayImage(requireContext(), appletDetail?.icon, binding.ivAppletIcon, null, null)
        binding.btnBack.setOnClickListener {
            this.popPage()
        }
        binding.btnShare.setOnClickListener {
            aboutService?.onAboutEventCall(appletDetail?.appid, "share")
        }

        initInfoListItem()
        initPrivateListItem()
        initDetailListItem()
    }

    override fun observeData() {
        viewModel.aboutLiveData.observe(this) {
            binding.tvAppletName.text = it.applicationname
            binding.tvAppletDesc.text = it.applicationdesc
            binding.itemDevelopTeam.setContent(it.source)
        }
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(
            enableSupportScreenshot = true,
            enableSwipeRefreshLayout = true
        )
    }

    private fun parseData() {
        // An absent or empty "detail" argument leaves appletDetail as it was.
        arguments?.getString("detail")?.let {
            if (it.isNotEmpty()) {
                appletDetail = Gson().fromJson(it, ECAppletDetailEntity::class.java)
            }
        }
    }

    private fun initToolbar() {
        //设置Toolbar参数
        toolbarHelper.apply {
            setToolbarBackgroundColor(Color.WHITE)
            setNavVisible(false)
            setTitle(getString(R.string.ec_about_applet))
            //设置左边A区域
            val allView = ECPrimeAuxiliaryView(context, false, true, true).apply {
                setOnLeftListener {
                    popPage()
                }
            }
            addLinearView(allView, R.id.toolbar_left_a)
        }
    }

    private fun initInfoListItem() {
        binding.itemDevelopTeam.apply {
            setTitle(getString(R.string.ec_develop_team))
            setLineType(2)
        }
    }

    private fun initPrivateListItem() {
        binding.itemMoreInfo.apply {
            setTitle(getString(R.string.ec_more_information))
            setLineType(1)
            setOnClickListener {
                (activity as ECWebActivity).push(
                    fragment = AppletInfoFragment.newInstance(Bundle().apply {
                        // Serializes whatever the view model holds at click time; before the load
                        // completes that value is null, which Gson writes as the text null.
                        putString("detail", Gson().toJson(viewModel.aboutLiveData.getValue()))
                    })
                )
            }
        }
    }

    private fun initDetailListItem() {
        // Hidden by default; only a pageUrl accepted by AppletWebViewModel.isDebugUrl makes it
        // visible.
        binding.itemPerfInfo.visibility = View.GONE
        arguments?.getString("pageUrl")?.let {
            if (AppletWebViewModel.isDebugUrl(it)) {
                // Forwards the raw argument JSON rather than the loaded details used by the
                // more-information item.
                val detail = arguments?.getString("detail")
                binding.itemPerfInfo.visibility = View.VISIBLE
                binding.itemPerfInfo.apply {
                    setTitle(getString(R.string.ec_perf_information))
                    setLineType(1)
                    setOnClickListener {
                        (activity as ECWebActivity).push(
                            fragment = PerfAppletFragment.newInstance(Bundle().apply {
                                putString("detail", detail)
                            })
                        )
                    }
                }
            }
        }
    }

    /**
     * The safe cast means nothing happens when the host is not an ECWebActivity.
     */
    private fun popPage() {
        (activity as? ECWebActivity)?.pop()
    }

    companion object {

        /**
         * The bundle becomes the arguments as given; the page reads its "detail" and "pageUrl"
         * strings.
         */
        fun newInstance(bundle: Bundle?): AboutAppletFragment {
            return AboutAppletFragment().apply {
                arguments = bundle
            }
        }
    }
}
