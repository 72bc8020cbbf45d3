/*
 * Base activity for pages. During beforeInit it sets the base background and puts a back button in
 * the toolbar that finishes the activity, and it passes its context through LocaleManager. It also
 * owns one loading dialog built on first use: showLoading builds and shows it, repeat calls reuse
 * it, and hideLoading dismisses it and drops it, so the next show builds a new one.
 */
package com.quaralia.valvirio.base

import android.content.Context
import android.view.View
import android.graphics.Color
import android.widget.ImageView
import app.common.device.DensityUtil
import platform.core.base.common.ui.ToastUtil
import app.util2.LocaleManager
import platform.widget.ui.dialog.tip.LoadingDialog
import app.frame.page.web.settings.PageSettings
import com.quaralia.app.R
import com.quaralia.base.mvvm.view.BaseMvvmActivity
import com.quaralia.ec.ui.widget.view.ECImageView

abstract class WplBaseActivity : BaseMvvmActivity() {
    @JvmField
    var loadingDialog: LoadingDialog? = null
    /**
     * Assigned only in initNavBack, so reading it before beforeInit runs throws.
     */
    lateinit var navBack: ImageView

    override fun beforeInit(): Boolean {
        // The super result is returned unchanged; this override only adds the background and the
        // back button.
        val beforeInit = super.beforeInit()
        rootBinding.root.setBackgroundResource(R.color.base_bg) //这句话可能会影响页面自定义的背景色
        initNavBack()
        return beforeInit
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase))
    }

    override fun providePageSettings(): PageSettings {
        return PageSettings(true)
    }

    fun initNavBack() {
        toolbarBinding.leftContainer.findViewById<View>(-1)?.let { toolbarBinding.leftContainer.removeView(it) }
        navBack = ECImageView(toolbarBinding.root.context, null)
        navBack.setBackgroundColor(Color.TRANSPARENT)
        navBack.setImageResource(R.mipmap.nav_btn_back)
        navBack.setPadding(
            DensityUtil.dp2px(5.0f),
            DensityUtil.dp2px(5.0f),
            DensityUtil.dp2px(5.0f),
            DensityUtil.dp2px(5.0f)
        )
        toolbarHelper.addLinearView(navBack, -1)
        navBack.setOnClickListener {
            finish()
        }
    }

    fun showLoadingDialog(message: String, exclusive: Boolean) {
        if (loadingDialog == null) {
            // the loading icon type is passed to the builder as the dialog style
            val builder = LoadingDialog.Builder(this)
            builder.setIconType(LoadingDialog.ICON_TYPE_LOADING)
            builder.setTipWord(message)
            loadingDialog = builder.create()
            // Text and touch-outside behaviour are set only when the dialog is built, so a reused
            // dialog keeps its first message.
            loadingDialog?.setCanceledOnTouchOutside(exclusive)
        }
        if (loadingDialog?.isShowing != true) {
            loadingDialog?.show()
        }
    }

    fun showLoading() {
        showLoading("")
    }

    fun showLoading(message: String) {
        // Passing false means a touch outside the dialog never cancels a dialog built here.
        showLoadingDialog(message, false)
    }

    fun hideLoading() {
        // A built but hidden dialog stays in place; only a showing one is dismissed and cleared.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    fun toast(message: String){
        ToastUtil.showToast(message)
    }

}
