package com.quaralia.core.util.service

import androidx.core.content.FileProvider
import service.api.Service2

/**
 * FileProvider 的抽象接口
 */
interface IFileProvider : Service2 {

    /**
     * 获取 FileProvider 对象
     */
    fun getFileProvider(): FileProvider
}
