package com.quaralia.valvirio.service.provider

import android.content.DialogInterface
import com.quaralia.app.bean.UpdateBean
import service.api.Service2

/**
 * 升级下载
 */
interface IWplUpdateAppServiceProvider : Service2 {
    /**
     * 显示升级对话框
     */
    fun showUpdateDialog(bean: UpdateBean, isSpecial: Boolean, listener: DialogInterface.OnClickListener): Boolean
}
