package com.quaralia.ejs.service

import service.api.Service2
import com.quaralia.ejs.epth5.bean.Epth5UriBean

/**
 * 可扩展Epth5
 */
interface IEpth5LauncherServiceProvider : Service2 {


    /**
     * @return true:当前的EPTH5已被此对象处理
     */
    fun launchEpth5(uriBean: Epth5UriBean): Boolean
}
