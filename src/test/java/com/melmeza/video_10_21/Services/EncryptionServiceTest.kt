/*
 * Round-trips data through EncryptionService's three schemes. The first is a keystore-keyed stream
 * checked by HMAC, the second a symmetric file whose keys a separate AndroidSymmetricEncryption
 * can use to decrypt it, and the third RSA key wrapping of text. AndroidKeyStoreProvider is
 * installed before each test so that keystore calls work under Robolectric. plain is 20,000 bytes
 * from the fixed seed 7, so every run encrypts the same input.
 */
package com.melmeza.video_10_21.Services

import androidkeystore.AndroidKeyStoreProvider
import com.melmeza.crypto.encryption.AndroidSymmetricEncryption
import com.melmeza.crypto.encryption.AsymmetricEncryption
import java.io.File
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptionServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val plain = Random(7).nextBytes(20_000)

    @Before
    fun installKeyStore() = AndroidKeyStoreProvider.install()

    @Test
    fun fileUnderAKeystoreKeyDecryptsBackAndATamperedOneIsRefused() {
        val file = File(context.filesDir, "clip.enc")
        val encrypted = EncryptionService.encrypt(plain.inputStream(), "clip")
        // The stored file is the ciphertext, and the HMAC is then computed over that stored file.
        file.outputStream().use { encrypted.cipherInputStream.copyTo(it) }
        val hmac = EncryptionService.hashHmac(context, file.inputStream())
        // decrypt takes a stream provider and reopens the file on each call, so the second call
        // sees the tampered bytes.
        val decrypt = {
            EncryptionService.decrypt(context, "clip", encrypted.algorithmIdentifier, encrypted.iv, hmac) { file.inputStream() }
                .use { it.readBytes() }
        }

        assertArrayEquals(plain, decrypt())
        // Adding one to the first byte makes the HMAC stop matching, so decryption throws
        // GeneralSecurityException instead of returning altered data.
        file.writeBytes(file.readBytes().also { it[0] = (it[0] + 1).toByte() })
        assertThrows(GeneralSecurityException::class.java) { decrypt() }
    }

    @Test
    fun recordingFileDecryptsWithItsKeysAsTheTranscodingSideDoes() {
        // Both keys are produced as strings. The secret key is Base64-decoded below to rebuild the
        // AES key spec.
        val secretKey = EncryptionService.createSecretKey()
        val hmacKey = EncryptionService.createHmac()
        val file = File(context.filesDir, "recording.enc")
        val encrypted = EncryptionService.createSymmetricEncryption(secretKey, hmacKey).createFile(plain.inputStream(), file)

        // The encrypted file is decrypted with only the two keys and the algorithm identifier, IV
        // and HMAC that createFile returned, without going through EncryptionService.
        val decrypted = AndroidSymmetricEncryption(
            SecretKeySpec(Base64.getDecoder().decode(secretKey), "AES"),
            hmacKey,
            EncryptionService.AndroidBase64EncoderDecoder(),
        ).decrypt(encrypted.algorithmIdentifier, encrypted.iv, encrypted.hmac) { file.inputStream() }.use { it.readBytes() }

        assertArrayEquals(plain, decrypted)
    }

    @Test
    fun keyWrappedTextUnwrapsWithThePrivateKey() {
        // The public key is Base64 of its standard X.509 encoding, which is the form
        // encryptWithKeyWrap takes.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKey = Base64.getEncoder().encodeToString(pair.public.encoded)

        val token = EncryptionService.encryptWithKeyWrap("""{"sessionToken":"r:abc","userId":"u1"}""", publicKey)

        // Only the matching private key recovers the exact JSON text.
        assertEquals("""{"sessionToken":"r:abc","userId":"u1"}""", AsymmetricEncryption.decryptWithKeyWrap(token, pair.private))
    }
}
