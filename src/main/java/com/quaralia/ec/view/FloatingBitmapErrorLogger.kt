package com.quaralia.ec.view

import log.core.LogFormatter
import w.a.a

internal object FloatingBitmapErrorLogger {
    /**
     * Logs failures from the floating bitmap flow under the EC_Error tag.
     */
    fun log(error: Throwable) {
        a.c("EC_Error").b(LogFormatter.format(error.toString()))
    }
}
