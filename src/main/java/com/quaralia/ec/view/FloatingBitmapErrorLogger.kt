/*
 * Logs a failed icon load at info level under the EC_Error tag.
 */
package com.quaralia.ec.view

import timber.log.Timber
import log.core.LogFormatter

internal object FloatingBitmapErrorLogger {
    fun log(error: Throwable) {
        Timber.tag("EC_Error").i(LogFormatter.format(error.toString()))
    }
}
