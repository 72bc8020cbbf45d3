/*
 * Gives base activities a context wrapped by LocaleManager; a null context comes back as null
 * without wrapping.
 */
package com.quaralia.valvirio.service.impl

import android.content.Context
import app.util2.LocaleManager
import com.quaralia.ui.baseactivity.service.IBaseActivityServiceProvider

open class WplActivityServiceImpl : IBaseActivityServiceProvider {

    override fun resolveContext(context: Context?): Context? {
        return context?.let { LocaleManager.wrapContext(it) }
    }

}
