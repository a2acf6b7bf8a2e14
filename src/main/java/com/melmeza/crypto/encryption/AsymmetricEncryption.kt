/*
 * Encrypts a string for whoever holds an RSA private key: each call draws a new AES key and IV, so
 * a GCM key and IV pair is never reused, and only the RSA key is shared. The PEM-string form
 * parses the key and delegates to the PublicKey form; decryptWithKeyWrap reverses the three
 * dot-joined parts.
 */
package com.melmeza.crypto.encryption

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Key wrap: a fresh AES-256 key encrypts the text with AES-GCM, and the RSA public key encrypts
 * that AES key (PKCS#1 v1.5 padding, which the app's key store keys allow).
 *
 * The result is three Base64 parts joined by ".": the wrapped AES key, the 12-byte IV, and the
 * GCM ciphertext of the UTF-8 text with its 16-byte tag at the end.
 */
object AsymmetricEncryption {
    private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    private const val AES_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    /**
     * @param publicKey an RSA public key as Base64 of its X.509 (SubjectPublicKeyInfo) encoding,
     * with or without the PEM header and footer lines
     */
    fun encryptWithKeyWrap(
        plainText: String,
        publicKey: String,
        base64EncoderDecoder: Base64EncoderDecoder,
    ): String {
        // A PEM text of "-----BEGIN PUBLIC KEY-----", body lines and "-----END PUBLIC KEY-----"
        // reduces to the body alone, with line breaks removed, before Base64 decoding.
        val body = publicKey.lines().filterNot { it.startsWith("-----") }.joinToString("").filterNot { it.isWhitespace() }
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(base64EncoderDecoder.base64Decode(body)))
        return encryptWithKeyWrap(plainText, key, base64EncoderDecoder)
    }

    fun encryptWithKeyWrap(
        plainText: String,
        publicKey: PublicKey,
        base64EncoderDecoder: Base64EncoderDecoder,
    ): String {
        val dataKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val wrappedKey = Cipher.getInstance(RSA_TRANSFORMATION).run {
            init(Cipher.ENCRYPT_MODE, publicKey)
            doFinal(dataKey.encoded)
        }
        val cipherText = Cipher.getInstance(AES_TRANSFORMATION).run {
            init(Cipher.ENCRYPT_MODE, dataKey, GCMParameterSpec(TAG_BITS, iv))
            doFinal(plainText.toByteArray())
        }
        // The standard Base64 alphabet has no ".", so the separator cannot occur inside a part; a
        // 2048-bit RSA key gives a 256-byte wrapped key.
        return listOf(wrappedKey, iv, cipherText).joinToString(".") { base64EncoderDecoder.toBase64EncodedString(it) }
    }

    fun decryptWithKeyWrap(
        cipherText: String,
        privateKey: PrivateKey,
        base64EncoderDecoder: Base64EncoderDecoder = JavaBase64EncoderDecoder,
    ): String {
        // Fewer than three parts makes the destructuring throw; any parts after the third are
        // ignored.
        val (wrappedKey, iv, data) = cipherText.split(".").map { base64EncoderDecoder.base64Decode(it) }
        val dataKey = Cipher.getInstance(RSA_TRANSFORMATION).run {
            init(Cipher.DECRYPT_MODE, privateKey)
            SecretKeySpec(doFinal(wrappedKey), "AES")
        }
        return Cipher.getInstance(AES_TRANSFORMATION).run {
            init(Cipher.DECRYPT_MODE, dataKey, GCMParameterSpec(TAG_BITS, iv))
            // doFinal throws AEADBadTagException when the tag does not match, so altered
            // ciphertext never comes back as text.
            String(doFinal(data))
        }
    }
}
