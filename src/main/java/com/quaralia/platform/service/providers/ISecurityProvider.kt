/*
 * Declares string encryption and decryption by a security service, each taking optional security
 * parameters, with variants that also take an integer mode.
 */
package com.quaralia.platform.service.providers

import com.quaralia.core.util.security.SecurityParam
import service.api.Service2

interface ISecurityProvider : Service2 {
    fun encryptWithMode(content: String, securityParam: SecurityParam?, mode: Int): String

    fun encrypt(content: String, securityParam: SecurityParam?): String

    fun decryptWithMode(content: String, securityParam: SecurityParam?, mode: Int): String

    fun decrypt(content: String, securityParam: SecurityParam?): String
}
