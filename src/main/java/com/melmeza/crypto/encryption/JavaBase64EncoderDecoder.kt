/*
 * Implements Base64EncoderDecoder on the JVM, the default for fromBase64EncodedKey and
 * decryptWithKeyWrap.
 */
package com.melmeza.crypto.encryption

import java.util.Base64

/**
 * java.util.Base64 with the standard alphabet, padding and no line breaks: the same text as
 * android.util.Base64 with NO_WRAP.
 */
internal object JavaBase64EncoderDecoder : Base64EncoderDecoder {
    /**
     * The basic decoder throws IllegalArgumentException on any character outside the alphabet,
     * including line breaks.
     */
    override fun base64Decode(stringToDecode: String): ByteArray = Base64.getDecoder().decode(stringToDecode)

    override fun base64EncodeToString(stringToEncode: String): String =
        Base64.getEncoder().encodeToString(stringToEncode.toByteArray())

    override fun toBase64EncodedString(byteArrayToEncode: ByteArray): String =
        Base64.getEncoder().encodeToString(byteArrayToEncode)
}
