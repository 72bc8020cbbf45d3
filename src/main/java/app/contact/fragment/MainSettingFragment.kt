package app.contact.fragment

import android.os.Bundle
import android.view.LayoutInflater
import app.ui.binding.MainSettingBinding
import app.usercenter.UserCenterFragment
import mobile.platform.ui.frame.BaseFragment

/**
 * The settings drawer of the main page: the user centre (profile, settings, logout) below a
 * search slot.
 */
open class MainSettingFragment : BaseFragment() {

    var binding: MainSettingBinding? = null
        private set

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val settingBinding = MainSettingBinding.inflate(LayoutInflater.from(context))
        binding = settingBinding
        setLayout(settingBinding.root)
        // a main tab's page has no bar of its own
        pageControl.navBar.hide()
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(com.quaralia.ui.R.id.fl_setting_content, UserCenterFragment())
                .commit()
        }
    }
}
