/*
 * Acts as the privacy dialog's dismiss listener: a refusal ends the process with status 0, and a
 * confirmation stores privacyVersion under wpl_privacy_version.
 */
package com.quaralia.valvirio.features.main

import app.common.ConfigStore
import kotlin.system.exitProcess

internal class PrivacyDialogCallback(
    private val privacyVersion: String
) : (Boolean) -> Unit {
    override fun invoke(isConfirm: Boolean) {
        if (!isConfirm) {
            exitProcess(0)
        } else {
            ConfigStore.putString("wpl_privacy_version", privacyVersion)
        }
    }
}
