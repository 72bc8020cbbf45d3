package com.quaralia.ec.business.businessapi

/**
 * 小程序共享存储
 */
object ECAppletShareStorageApi {
    /** 共享存储表名后缀：<appId>_shared */
    const val SharedStorageTableName = "shared"
}
