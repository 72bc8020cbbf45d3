/*
 * Computes MD5 digests as lowercase hex: derive hashes a string's UTF-8 bytes, and fileHash, with
 * its alias md5, streams a file through a single digest.
 */
package framework.modules.core.util.encrypt

import java.io.File
import java.security.MessageDigest

/**
 * MD5 摘要（小写十六进制）：字符串派生的密钥与文件校验值
 */
object KeyDeriver {
    @JvmStatic
    fun derive(text: String): String = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    @JvmStatic
    fun fileHash(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            // Reads 8 KB at a time until read returns -1, so the file is never held whole in
            // memory.
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return hex(digest.digest())
    }

    @JvmStatic
    fun md5(file: File): String = fileHash(file)

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
