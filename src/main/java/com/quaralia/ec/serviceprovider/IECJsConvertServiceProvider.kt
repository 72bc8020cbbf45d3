package com.quaralia.ec.serviceprovider

import app.service.provider.ServiceProvider
import com.quaralia.ec.core.bridge.domain.ECJsRequest
import com.google.gson.JsonObject

/**
 * 1. js标识convert to native definition
 * 2. native请求convert to js标识 definition
 * 3. js协议省略与补全
 * 4. js response intercept to decide which type of response is needed.
 * 5. response callback from native to js
 */
interface IECJsConvertServiceProvider : ServiceProvider {
    /**
     * 处理bridge bean 两端不一致的情况处理，且不涉及到respCode类型等的复杂处理
     */
    fun needInterceptRequestConvert(url: String?): Boolean

    /**
     * url bridge bean 即相当于一半路由解析
     */
    fun convertRequest(url: String?): ECJsRequest?

    /**
     * 当需求变动时，如callback不正常可通过侵入版的拦截再进行处理
     */
    fun needInterceptResponseConcat(
        response: String,
        paramsObj: JsonObject?
    ): Boolean

    /**
     * 拼接response
     */
    fun concatResponse(
        response: String,
        paramsObj: JsonObject?
    ): String
}
