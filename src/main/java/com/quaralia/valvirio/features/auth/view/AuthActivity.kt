/*
 * Shows an authorization screen for the app named by the "appkey" intent extra. On start it asks
 * WplAuthViewModel for that app's info, then shows the logo and a formatted title when it arrives.
 * Tapping authorize asks the view model for an auth code with the same key. A result with code 1
 * closes the screen, and any other result or error is shown as a toast. Cancel and the exit button
 * only close the screen.
 */
package com.quaralia.valvirio.features.auth.view

import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import com.quaralia.app.R
import com.quaralia.app.databinding.WplActivityAuthBinding
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import app.common.ServiceLocator
import com.quaralia.pagerouter.annotation.Route
import app.auth3.WplAuthViewModel
import com.quaralia.valvirio.base.WplBaseActivity

/**
 * 授权路由入口
 */
@Route(path = "/activity/auth")
class AuthActivity : WplBaseActivity() {

    // 页面布局加入基类根布局的内容容器中
    private val binding: WplActivityAuthBinding by ActivityViewBindingProperty { activity: FragmentActivity ->
        WplActivityAuthBinding.inflate(LayoutInflater.from(activity)).also {
            rootBinding.contentContainer.addView(it.root)
        }
    }
    private val viewModel by generateViewModel { WplAuthViewModel::class.java }

    override fun initData() {
        // A missing extra becomes an empty string, and that empty key is still passed to the view
        // model.
        val appkey = intent.getStringExtra("appkey").orEmpty()
        viewModel.loadAppInfo(appkey)
    }

    override fun initView() {
        navBack.setImageResource(R.mipmap.img_exit_nav_btn)
        toolbarHelper.setNavVisible(false)
        navBack.setOnClickListener { closeActivity() }


        binding.btnAuthorize.setOnClickListener { authorize() }
        binding.btnCancel.setOnClickListener { cancelAuth() }


    }

    override fun observeData() {
        // Only code 1 counts as success; for any other code a toast appears only if errorMsg is
        // non-null.
        viewModel.authResult.observe(this) { bean ->
            if (bean.code == 1) {
                finish()
            } else {
                bean.errorMsg?.let { toast(it) }
            }
        }
        viewModel.appInfoData.observe(this) { bean ->
            bean.logoUrl?.let { url ->
                ServiceLocator.delegateService.loadPreview(this, binding.ivAuthIcon, url)
            }
            // wpl_auth_apply is used as a format pattern with appName as its argument; the title
            // is set even when logoUrl is null and the image load is skipped.
            binding.tvAuthTitle.text = getString(R.string.wpl_auth_apply).format(bean.appName)
        }

        viewModel.errorLiveData.observe(this) { e ->
            e.message?.let { toast(it) }
        }
    }

    /**
     * 授权操作
     */
    private fun authorize() {
        // The key is read from the intent again rather than stored, so both view model calls use
        // the same extra.
        val appKey = intent.getStringExtra("appkey").orEmpty()
        viewModel.loadAuthCode(appKey)
    }

    /**
     * 关闭授权视图
     */
    private fun closeActivity() {
        finish()
    }

    /**
     * 取消授权
     */
    private fun cancelAuth() {
        finish()
    }

}
