/*
 * Contract for encrypting strings and decrypting Base64 input with the shared securityParam pair,
 * with overloads that also take a taskId.
 */
package com.quaralia.ec.ecservice

import app.service.provider.ServiceProvider

interface IECInternalSecurityProvider : ServiceProvider {

    /**
     * Here securityParam may be null, unlike the non-null property in the common info provider.
     */
    fun encrypt(content: String, securityParam: Pair<Int, Array<String>>?, taskId: Int): String

    fun encrypt(content: String, securityParam: Pair<Int, Array<String>>?): String

    fun decrypt(base64String: String, securityParam: Pair<Int, Array<String>>?, taskId: Int): String

    fun decrypt(base64String: String, securityParam: Pair<Int, Array<String>>?): String
}
