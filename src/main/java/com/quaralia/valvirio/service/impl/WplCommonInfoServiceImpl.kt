/*
 * A non-empty ConfigStore value under packName + "_enable" decides pluginEnable: "1" enables,
 * anything else disables, and an empty or missing value defers to the superclass.
 */
package com.quaralia.valvirio.service.impl

import app.common.ConfigStore
import com.quaralia.platform.business.CommonInfoServiceImpl

/**
 * @description: 工作平台通用信息服务
 */

open class WplCommonInfoServiceImpl : CommonInfoServiceImpl() {

    override fun pluginEnable(packName: String?): Boolean {
        val value = ConfigStore.getString(packName + "_enable")
        return if(value.isNullOrEmpty()){
            super.pluginEnable(packName)
        }else{
            value == "1"
        }
    }

}
