/*
 * Stores privacyVersion under wpl_privacy_version when invoked, as the privacy service dialog's
 * save action.
 */
package com.quaralia.valvirio.features.main

import app.common.ConfigStore

internal class SavePrivacyVersionAction(
    private val privacyVersion: String
) : () -> Unit {
    override fun invoke() {
        ConfigStore.putString("wpl_privacy_version", privacyVersion)
    }
}
