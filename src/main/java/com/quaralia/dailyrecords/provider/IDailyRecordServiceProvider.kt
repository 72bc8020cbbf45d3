package com.quaralia.dailyrecords.provider

import com.quaralia.dailyrecords.model.WriteAction
import com.google.gson.JsonObject
import service.api.Service2

/**
 * Implementations return true to intercept writing the record, or false to let it proceed.
 */
interface IDailyRecordServiceProvider : Service2 {

    /**
     * @param record 记录内容
     * @param action 记录行为
     * @return true 代表拦截录入，false代表不拦截
     */
    fun overrideRecordWriting(record: JsonObject, action: WriteAction): Boolean
}
