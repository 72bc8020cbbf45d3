package shared.frame.common.util.crypto

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM under a key derived (SHA-256) from the given key text; Base64 of IV and cipher text.
 * Decrypting text that is not such cipher text gives an empty string.
 */
object CipherUtil {
    private fun key(keyText: String) = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyText.toByteArray()), "AES")

    @JvmStatic
    fun encrypt(keyText: String, plain: String?): String {
        if (plain.isNullOrEmpty()) return ""
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(keyText), GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(keyText: String, encrypted: String?): String {
        if (encrypted.isNullOrEmpty()) return ""
        return try {
            val data = Base64.decode(encrypted, Base64.NO_WRAP)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(keyText), GCMParameterSpec(128, data, 0, 12))
            String(cipher.doFinal(data, 12, data.size - 12))
        } catch (e: Exception) {
            ""
        }
    }
}
