package com.quaralia.valvirio.service.provider

import com.quaralia.valvirio.features.init.WplInitLaunchBean
import com.google.gson.JsonObject
import service.api.Service2

/**
 * 工作台闪屏
 */
interface IWplFestivalLaunchServiceProvider : Service2 {

    /**
     * 获取闪屏展示广告
     */
    fun getShowFesBean(style: Int): WplInitLaunchBean?

    /**
     * 下载闪屏图片
     */
    fun fesDownload(launchInfo: JsonObject, fesPath: String)

}
