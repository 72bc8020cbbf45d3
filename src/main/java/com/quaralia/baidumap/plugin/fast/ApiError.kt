/*
 * An open exception that carries an integer error code and an optional payload of any type,
 * alongside the usual message and cause. The nested ERROR object names the codes from 4000 to 4006
 * so callers can compare codes by name. Each constructor sets code, passes its message and cause
 * on to Exception, and stores data only when it is given.
 */
package com.quaralia.baidumap.plugin.fast

/**
 * description: 自定义错误异常
 */
open class ApiError : Exception {
    object ERROR {
        const val UNKNOWN = 4000
        const val TIMEOUT_ERROR = 4001
        const val NULL_POINTER_EXCEPTION = 4002
        const val SSL_ERROR = 4003
        const val CAST_ERROR = 4004
        const val PARSE_ERROR = 4005
        const val ILLEGAL_STATE_ERROR = 4006
    }
    var code: Int// 错误码
    var data: Any? = null //任意类型服务器返回数据

    /**
     * No message or cause is passed to Exception here, so message is null.
     */
    constructor(code: Int) {
        this.code = code
    }
    constructor(code: Int, s: String?) : super(s) {
        this.code = code
    }
    constructor(code: Int, throwable: Throwable?) : super(throwable) {
        this.code = code
    }
    constructor(code: Int, s: String?, throwable: Throwable?) : super(s, throwable) {
        this.code = code
    }
    /**
     * Constructors that do not take data leave it null.
     */
    constructor(code: Int, s: String?, data: Any?) : super(s) {
        this.code = code
        this.data = data
    }
    constructor(code: Int, s: String?, data: Any?, throwable: Throwable?) : super(s, throwable) {
        this.code = code
        this.data = data
    }
}
