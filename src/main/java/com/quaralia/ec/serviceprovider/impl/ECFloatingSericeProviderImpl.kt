/*
 * Open default floating provider that turns on both the float feature and the reminder tip and
 * returns fixed strings for the bind key and activity name; subclasses can override each one.
 */
package com.quaralia.ec.serviceprovider.impl

import com.quaralia.ec.serviceprovider.IECFloatingServiceProvider

open class ECFloatingSericeProviderImpl : IECFloatingServiceProvider {
    override fun enableFloatFeature(): Boolean {
        return true
    }

    override fun enableRemindTipView(): Boolean {
        return true
    }

    override fun floatDataBindKey(): String {
        return "com.quaralia.ec.app.floatwindow.items"
    }

    override fun getInitActivityName(): String {
        return "WplInitActivity"
    }
}
