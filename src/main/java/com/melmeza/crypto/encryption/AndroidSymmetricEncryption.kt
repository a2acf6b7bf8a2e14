/*
 * Encrypts and decrypts with the inherited AES-CBC key in three forms: one Base64 string with the
 * IV in front and no HMAC, a stream that encrypts as it is read, and a stream decrypt that checks
 * an HMAC over the whole ciphertext before handing back plaintext. Only decrypt needs the HMAC
 * key.
 */
package com.melmeza.crypto.encryption

import android.security.keystore.KeyGenParameterSpec
import com.melmeza.crypto.encryption.models.CipherStreamResponse
import java.io.InputStream
import javax.crypto.CipherInputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * [SymmetricEncryption] for keys that may live in an Android key store, plus strings and streams.
 */
class AndroidSymmetricEncryption(
    secretKey: SecretKey,
    hmacKey: String?,
    base64EncoderDecoder: Base64EncoderDecoder,
) : SymmetricEncryption(secretKey, hmacKey, base64EncoderDecoder) {

    /** Base64 of the IV followed by the ciphertext of the UTF-8 text. */
    fun encryptWithoutHmac(plainText: String): String {
        val cipherData = createEncryptionCipher()
        // For "hi", the 2 bytes pad to one 16-byte block; with the 16-byte IV in front that is 32
        // bytes, or 44 Base64 characters.
        return base64EncoderDecoder.toBase64EncodedString(cipherData.iv + cipherData.cipher.doFinal(plainText.toByteArray()))
    }

    fun decryptWithoutHmac(cipherText: String): String {
        val bytes = base64EncoderDecoder.base64Decode(cipherText)
        // The first IV_SIZE bytes are the IV; input shorter than that makes copyOfRange throw.
        val cipher = createDecryptionCipher(AES_CBC_HMAC_SHA256, bytes.copyOfRange(0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    /**
     * Nothing is encrypted until the returned stream is read; the IV comes back separately, not
     * inside the stream, and no HMAC is made.
     */
    fun createCipherInputStream(inputStream: InputStream): CipherStreamResponse {
        val cipherData = createEncryptionCipher()
        return CipherStreamResponse(
            CipherInputStream(inputStream, cipherData.cipher),
            cipherData.iv,
            cipherData.algorithmIdentifier,
        )
    }

    /**
     * Checks the ciphertext from a first [createInputStream] against [hmac] (lowercase hex, keyed
     * with this object's HMAC key), then decrypts a second one.
     *
     * @return the plaintext stream, which the caller closes
     */
    fun decrypt(
        algorithmIdentifier: Int,
        iv: ByteArray,
        hmac: String,
        createInputStream: () -> InputStream,
    ): CipherInputStream {
        // Built first, so an unknown algorithm identifier throws before any stream is opened.
        val cipher = createDecryptionCipher(algorithmIdentifier, iv)
        createInputStream().use { verifyHmac(it, hmac) }
        return CipherInputStream(createInputStream(), cipher)
    }

    companion object {
        /** Generates an AES key in the key store named by [provider], under the spec's alias. */
        fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec, provider: String): SecretKey =
            KeyGenerator.getInstance("AES", provider).run {
                init(keyGenParameterSpec)
                generateKey()
            }
    }
}
