package app.base.sm.operation

import android.content.Context
import android.text.TextUtils
import app.common.AppContext
import app.common.ConfigStore
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.app.R
import org.bouncycastle.asn1.gm.GMNamedCurves
import org.bouncycastle.crypto.engines.SM2Engine
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.params.ParametersWithRandom
import org.bouncycastle.crypto.signers.SM2Signer
import org.bouncycastle.util.encoders.Hex
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.SecureRandom

/**
 * The sm plugin's operation: SM2 (curve sm2p256v1, C1C3C2) encryption, decryption and verifying with
 * BouncyCastle. Keys are hex: the public key as the uncompressed point (with or without the
 * leading 04), the private key as the scalar. Ciphertext is the hex of C1C3C2 (C1 with its 04).
 * Without a key in the call, the platform's key pair applies ("sm2-public-key" /
 * "sm2-private-key" in ConfigStore, else the sm2_public_key / sm2_private_key strings).
 * Answers {"result": ...} at once, on the calling thread.
 */
open class SmOperation {

    private val domain: ECDomainParameters by lazy {
        val x9 = GMNamedCurves.getByName("sm2p256v1")
        ECDomainParameters(x9.curve, x9.g, x9.n, x9.h)
    }

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<in JsonObject>?) {
        val result = try {
            when (params?.get("method")) {
                "encryptSM2" -> encrypt(
                    params["plaintext"].orEmpty(),
                    params["pubk"].takeUnless { it.isNullOrEmpty() } ?: platformKey("sm2-public-key", R.string.sm2_public_key)
                )
                "decryptSM2" -> decrypt(
                    params["ciphertext"].orEmpty(),
                    params["prik"].takeUnless { it.isNullOrEmpty() } ?: platformKey("sm2-private-key", R.string.sm2_private_key)
                )
                "verifySignSM2" -> verify(
                    params["plaintext"].orEmpty(), params["sign"].orEmpty(),
                    params["pubk"].takeUnless { it.isNullOrEmpty() } ?: platformKey("sm2-public-key", R.string.sm2_public_key)
                )
                else -> null
            }
        } catch (e: Exception) {
            callback?.onFailure(-1, e.message, null)
            return
        }
        if (result == null) {
            callback?.onFailure(-1, "unknown method: " + params?.get("method"), null)
            return
        }
        // what the caller's callback throws is its own, not an encryption failure
        callback?.onResponse(JsonObject().apply { addProperty("result", result) })
    }

    private fun platformKey(key: String, resId: Int): String {
        val stored = ConfigStore.getString(key)
        return if (TextUtils.isEmpty(stored)) AppContext.application.getString(resId) else stored
    }

    private fun encrypt(plaintext: String, publicKeyHex: String): String {
        val pointHex = if (publicKeyHex.length == 128) "04$publicKeyHex" else publicKeyHex
        val point = domain.curve.decodePoint(Hex.decode(pointHex))
        val engine = SM2Engine(SM2Engine.Mode.C1C3C2)
        engine.init(true, ParametersWithRandom(ECPublicKeyParameters(point, domain), SecureRandom()))
        val data = plaintext.toByteArray(StandardCharsets.UTF_8)
        return Hex.toHexString(engine.processBlock(data, 0, data.size))
    }

    private fun decrypt(ciphertextHex: String, privateKeyHex: String): String {
        val cipher = Hex.decode(if (ciphertextHex.startsWith("04")) ciphertextHex else "04$ciphertextHex")
        val engine = SM2Engine(SM2Engine.Mode.C1C3C2)
        engine.init(false, ECPrivateKeyParameters(BigInteger(privateKeyHex, 16), domain))
        return String(engine.processBlock(cipher, 0, cipher.size), StandardCharsets.UTF_8)
    }

    /** SM2 signature (SM3, default user id, DER hex) of the plaintext: "1" when it verifies, else "0". */
    private fun verify(plaintext: String, signHex: String, publicKeyHex: String): String {
        val pointHex = if (publicKeyHex.length == 128) "04$publicKeyHex" else publicKeyHex
        val signer = SM2Signer()
        signer.init(false, ECPublicKeyParameters(domain.curve.decodePoint(Hex.decode(pointHex)), domain))
        val data = plaintext.toByteArray(StandardCharsets.UTF_8)
        signer.update(data, 0, data.size)
        return if (signer.verifySignature(Hex.decode(signHex))) "1" else "0"
    }
}
