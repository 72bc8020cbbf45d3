package com.quaralia.core.net.service

import service.api.Service2

/**
 * DownloadServiceProvider 的抽象接口
 */
interface IDownloadServiceProvider : Service2 {

    /**
     * @param url       文件地址
     * @param fileName  文件名
     * @return true 启动下载， false 不启动下载
     */
    fun startDownload(url: String, fileName: String): Boolean

    /**
     * @param url       文件地址
     * @param fileName  文件名
     * @return 下载的文件转存在本地的 uri 和 path 字符串数组
     */
    fun resolveDownloadPaths(url: String, fileName: String): Array<String>?

}
