/*
 * Abstract fragment base that gives screens a pull-to-refresh header and a single cached blocking
 * tip dialog. beforeInit sets the background and installs the refresh header only when
 * enableRefresh() is true. The show and hide calls share the loadingDialog field.
 */
package app.loading

import app.ui.base.BaseViewModelFragment
import com.quaralia.app.R
import com.quaralia.valvirio.widget.WplRefreshHeader
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * 带有下拉刷新的加载视图
 */
abstract class BaseLoadingView : BaseViewModelFragment() {
    override fun beforeInit() {
        super.beforeInit()
        rootBinding.root.setBackgroundResource(R.color.base_bg)
        if (enableRefresh()) {
            rootBinding.refreshLayout.setRefreshHeader(WplRefreshHeader(context, null))
        }
    }

    fun hideLoading() {
        val loadingDialog = this.loadingDialog
        // The dialog reference is dropped only if it was showing. A hidden dialog stays cached until
        // the next showLoadingDialog call replaces it.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                this.loadingDialog = null
            }
        }
    }

    /**
     * Null until the first showLoadingDialog; cleared only when hideLoading dismisses a dialog
     * that is showing.
     */
    private var loadingDialog: QMUITipDialog? = null
    fun showLoadingDialog(message: String, cancelable: Boolean) {
        //显示加载
        if (loadingDialog?.isShowing != true) {
            val builder: QMUITipDialog.Builder = QMUITipDialog.Builder(context)
            builder.setIconType(1)
            builder.setTipWord(message)
            loadingDialog = builder.create()
            loadingDialog?.setCanceledOnTouchOutside(cancelable)
        }
        if (loadingDialog?.isShowing != true) {
            loadingDialog?.show()
        }
    }

    fun showLoading() {
        showLoading("")
    }

    fun showLoading(message: String) {
        // Loading shown this way cannot be cancelled by touching outside the dialog.
        showLoadingDialog(message, false)
    }
}
