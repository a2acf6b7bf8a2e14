/*
 * Holds one AES key and an optional HMAC key and builds ciphers and MACs from them.
 * createEncryptionCipher gives each encryption a fresh random IV; createFile streams a source
 * through that cipher into a file while feeding the same ciphertext bytes to the MAC, and
 * verifyHmac recomputes that MAC over stored ciphertext. createDecryptionCipher accepts only the
 * identifier that createEncryptionCipher hands out.
 */
package com.melmeza.crypto.encryption

import com.melmeza.crypto.encryption.models.EncryptionCipherData
import com.melmeza.crypto.encryption.models.StreamEncryptionResponse
import java.io.File
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES in CBC mode with PKCS#5/7 padding and a random 16-byte IV; the HMAC-SHA256 of the ciphertext
 * authenticates it. [AES_CBC_HMAC_SHA256] identifies that scheme.
 *
 * @param hmacKey the Base64 HMAC key, needed by the calls that write or check an HMAC
 */
open class SymmetricEncryption(
    protected val secretKey: SecretKey,
    protected val hmacKey: String?,
    protected val base64EncoderDecoder: Base64EncoderDecoder,
) {

    fun createEncryptionCipher(): EncryptionCipherData {
        // A new IV on each call, so encrypting the same data twice gives different ciphertext.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        }
        return EncryptionCipherData(cipher, iv, AES_CBC_HMAC_SHA256)
    }

    /**
     * Writes the ciphertext of [inputStream] to [outputFile]. The caller closes [inputStream].
     */
    fun createFile(inputStream: InputStream, outputFile: File): StreamEncryptionResponse {
        val cipherData = createEncryptionCipher()
        val mac = createMac()
        outputFile.outputStream().use { output ->
            val buffer = ByteArray(BLOCK_SIZE)
            while (true) {
                val count = inputStream.read(buffer)
                if (count < 0) break
                // update returns null while fewer than 16 bytes are waiting for a full block, so
                // nothing is written or hashed then.
                cipherData.cipher.update(buffer, 0, count)?.let {
                    output.write(it)
                    mac.update(it)
                }
            }
            // doFinal adds the padding: 20 input bytes become 32 of ciphertext, and empty input
            // still yields one 16-byte block.
            cipherData.cipher.doFinal().let {
                output.write(it)
                mac.update(it)
            }
        }
        // The MAC covers exactly the bytes written to the file, which is what verifyHmac reads
        // back.
        return StreamEncryptionResponse(outputFile, cipherData.iv, cipherData.algorithmIdentifier, mac.toHex())
    }

    protected fun createDecryptionCipher(algorithmIdentifier: Int, iv: ByteArray): Cipher {
        // Identifier 1 is the only one accepted; for example 2 throws before any cipher is built.
        if (algorithmIdentifier != AES_CBC_HMAC_SHA256) {
            throw GeneralSecurityException("Unknown algorithm identifier $algorithmIdentifier")
        }
        return Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
        }
    }

    /**
     * Reads [inputStream] to its end and throws unless its HMAC equals [expectedHmac].
     */
    protected fun verifyHmac(inputStream: InputStream, expectedHmac: String) {
        val mac = createMac()
        val buffer = ByteArray(BLOCK_SIZE)
        while (true) {
            val count = inputStream.read(buffer)
            if (count < 0) break
            mac.update(buffer, 0, count)
        }
        // The expected value is lowercased so uppercase hex also matches; strings of different
        // length never match.
        if (!MessageDigest.isEqual(mac.toHex().toByteArray(), expectedHmac.lowercase().toByteArray())) {
            throw GeneralSecurityException("HMAC does not match")
        }
    }

    private fun createMac(): Mac = Mac.getInstance(HMAC_ALGORITHM).apply {
        // checkNotNull throws IllegalStateException when the object was built without an HMAC key.
        init(SecretKeySpec(base64EncoderDecoder.base64Decode(checkNotNull(hmacKey) { "No HMAC key" }), HMAC_ALGORITHM))
    }

    /**
     * Each byte is masked to 0..255 before formatting, so byte -1 becomes "ff"; the 32-byte digest
     * gives 64 characters.
     */
    private fun Mac.toHex(): String = doFinal().joinToString("") { "%02x".format(it.toInt() and 0xff) }

    companion object {
        const val AES_CBC_HMAC_SHA256 = 1
        internal const val IV_SIZE = 16
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val HMAC_ALGORITHM = "HmacSHA256"
        private const val BLOCK_SIZE = 8_192

        fun fromBase64EncodedKey(
            secretKey: String,
            hmacKey: String,
            base64EncoderDecoder: Base64EncoderDecoder = JavaBase64EncoderDecoder,
        ): SymmetricEncryption = SymmetricEncryption(
            SecretKeySpec(base64EncoderDecoder.base64Decode(secretKey), "AES"),
            hmacKey,
            base64EncoderDecoder,
        )

        /** A random 256-bit AES key. */
        fun generateSecretKey(): ByteArray = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded
    }
}
