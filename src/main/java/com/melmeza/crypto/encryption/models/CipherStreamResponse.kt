package com.melmeza.crypto.encryption.models

import javax.crypto.CipherInputStream

/**
 * A stream that yields the ciphertext of its source, with the IV and algorithm needed to decrypt it.
 */
data class CipherStreamResponse(
    val cipherInputStream: CipherInputStream,
    val iv: ByteArray,
    val algorithmIdentifier: Int,
)
