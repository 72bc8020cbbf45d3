/*
 * Opens the shared push translation screen under this app's package.
 */
package com.quaralia.app.view

import com.quaralia.valvirio.features.mutualpull.WplPushTranslaterActivity

open class PushTranslaterActivity : WplPushTranslaterActivity()
