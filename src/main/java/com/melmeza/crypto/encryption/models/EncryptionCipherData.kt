package com.melmeza.crypto.encryption.models

import javax.crypto.Cipher

/**
 * A cipher set up for encryption, with its IV and the identifier of its algorithm.
 */
data class EncryptionCipherData(
    val cipher: Cipher,
    val iv: ByteArray,
    val algorithmIdentifier: Int,
)
