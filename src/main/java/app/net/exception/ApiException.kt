/*
 * Exception carrying an integer code, set by every constructor, plus a data payload that only the
 * message-and-data constructor fills; otherwise data stays null.
 */
package app.net.exception

open class ApiException : Exception {

    var code: Int

    var data: Any? = null

    constructor(code: Int) : super() {
        this.code = code
    }

    constructor(code: Int, message: String?) : super(message) {
        this.code = code
    }

    constructor(code: Int, cause: Throwable?) : super(cause) {
        this.code = code
    }

    constructor(code: Int, message: String?, cause: Throwable?) : super(message, cause) {
        this.code = code
    }

    constructor(code: Int, message: String?, data: Any?) : super(message) {
        this.code = code
        this.data = data
    }
}
