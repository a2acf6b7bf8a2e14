/*
 * Lets the crypto code use whichever Base64 implementation its platform supplies; every encoding
 * in the encryption classes goes through it.
 */
package com.melmeza.crypto.encryption

/**
 * Base64 as the platform provides it: android.util.Base64 on the phone, java.util.Base64 on a server.
 */
interface Base64EncoderDecoder {
    fun base64Decode(stringToDecode: String): ByteArray

    /** Encodes the UTF-8 bytes of [stringToEncode]. */
    fun base64EncodeToString(stringToEncode: String): String

    fun toBase64EncodedString(byteArrayToEncode: ByteArray): String
}
