package com.quaralia.valvirio.service.provider

import androidx.appcompat.app.AppCompatActivity
import service.api.Service2

/**
 * 小组入口识别
 */
interface IWplSchemeActionServiceProvider : Service2 {
    /**
     * 解析入口标识
     */
    fun handleScheme(activity: AppCompatActivity): Boolean
}
