/*
 * Wraps the platform's ISecurityProvider for EC callers, which is looked up once at construction.
 * There are two encrypt and two decrypt overloads. Each builds a SecurityParam from an optional
 * (type, params) pair, using type 0 and null params when the pair is null. The overloads that take
 * encryMode call the provider's WithMode variants. Every method returns an empty string when there
 * is no provider or the provider returns null.
 */
package com.quaralia.ec.business.service.ecimpl

import com.quaralia.core.util.security.SecurityParam
import com.quaralia.ec.ecservice.IECInternalSecurityProvider
import com.quaralia.platform.service.providers.ISecurityProvider
import service.locator.ServiceLocator

class ECInternalSecurityImpl : IECInternalSecurityProvider {

    private val securityProvider: ISecurityProvider? =
        ServiceLocator.findService(ISecurityProvider::class.java)

    override fun encrypt(
        clearText: String,
        securityParam: Pair<Int, Array<String>>?
    ): String {
        // The null check smart-casts securityProvider because it is a private val, so the call
        // below needs no safe-call operator.
        return if (securityProvider != null) {
            // A null pair becomes SecurityParam(0, null), and a pair (1, ["k"]) becomes
            // SecurityParam(1, ["k"]). A null result is turned into an empty string.
            securityProvider.encrypt(
                clearText,
                SecurityParam(securityParam?.first ?: 0, securityParam?.second)
            ) ?: ""
        } else {
            ""
        }
    }

    override fun encrypt(
        clearText: String,
        securityParam: Pair<Int, Array<String>>?,
        encryMode: Int
    ): String {
        return if (securityProvider != null) {
            // encryMode is passed through unchanged. Its meaning is defined by the provider.
            securityProvider.encryptWithMode(
                clearText,
                SecurityParam(securityParam?.first ?: 0, securityParam?.second),
                encryMode
            ) ?: ""
        } else {
            ""
        }
    }

    override fun decrypt(
        secretText: String,
        securityParam: Pair<Int, Array<String>>?
    ): String {
        return if (securityProvider != null) {
            // An empty return can mean a missing provider, a null result from the provider, or
            // genuinely empty plaintext. Callers cannot tell these cases apart from the value
            // alone.
            securityProvider.decrypt(
                secretText,
                SecurityParam(securityParam?.first ?: 0, securityParam?.second)
            ) ?: ""
        } else {
            ""
        }
    }

    override fun decrypt(
        secretText: String,
        securityParam: Pair<Int, Array<String>>?,
        encryMode: Int
    ): String {
        return if (securityProvider != null) {
            // Follows the same defaults as the other overloads, with encryMode passed unchanged to
            // decryptWithMode.
            securityProvider.decryptWithMode(
                secretText,
                SecurityParam(securityParam?.first ?: 0, securityParam?.second),
                encryMode
            ) ?: ""
        } else {
            ""
        }
    }
}
