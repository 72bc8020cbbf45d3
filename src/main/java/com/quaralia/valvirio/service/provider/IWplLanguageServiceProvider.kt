package com.quaralia.valvirio.service.provider

import service.api.Service2

/**
 * 工作平台国际化配置
 */
interface IWplLanguageServiceProvider : Service2 {
    /**
     * 全局切换语言
     */
    fun changeLanguage(language: String)
}
