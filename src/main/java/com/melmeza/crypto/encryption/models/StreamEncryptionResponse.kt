package com.melmeza.crypto.encryption.models

import java.io.File

/**
 * The encrypted file, the IV and algorithm needed to decrypt it, and the HMAC-SHA256 of the whole
 * file as 64 lowercase hex characters.
 */
data class StreamEncryptionResponse(
    val file: File,
    val iv: ByteArray,
    val algorithmIdentifier: Int,
    val hmac: String,
)
