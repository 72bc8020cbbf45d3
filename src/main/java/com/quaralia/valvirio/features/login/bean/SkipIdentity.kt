/*
 * Holds one nullable string, skipcheckidentity, as a plain mutable bean.
 */
package com.quaralia.valvirio.features.login.bean

class SkipIdentity {
    var skipcheckidentity: String? = null
}
