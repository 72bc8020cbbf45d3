package com.quaralia.core.util.security

/**
 * How request parameters are protected: [securityType] 0 none, 1 AES, 2 SM-series encryption,
 * with the keys and values that the type needs in [securityParams]. Two params with the same type
 * and values print the same text, which network clients use as a cache key.
 */
class SecurityParam @JvmOverloads constructor(
    val securityType: Int,
    val securityParams: Array<String>? = null
) {
    /** Whether the parameters are encrypted at all (any type but 0). */
    val isSecurityEnable: Boolean
        get() = securityType != 0

    override fun toString(): String = "SecurityParam(securityType=$securityType, securityParams=${securityParams?.contentToString()})"
}
