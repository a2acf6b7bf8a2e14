/*
 * Wraps Android KeyStore keys and a set of crypto helper classes behind one object, so callers can
 * encrypt and decrypt strings, streams and files either by key alias or by raw key bytes.
 * Alias-based calls look up a keystore entry, creating an AES-CBC secret key or an RSA key pair on
 * first use. They then hand that key to AndroidSymmetricEncryption or AsymmetricEncryption
 * together with the Android Base64 codec defined at the bottom. A separate HMAC key is generated
 * once, kept in EncryptedSharedPreferences and reused for hashing encrypted content and for stream
 * decryption. Each lookup by alias loads a fresh AndroidKeyStore instance, so the object holds no
 * key state beyond its constants.
 */
package com.melmeza.video_10_21.Services

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.melmeza.crypto.encryption.AndroidSymmetricEncryption
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.crypto.encryption.Base64EncoderDecoder
import com.melmeza.crypto.encryption.SymmetricEncryption
import com.melmeza.crypto.encryption.models.CipherStreamResponse
import com.melmeza.crypto.encryption.models.EncryptionCipherData
import com.melmeza.crypto.encryption.models.StreamEncryptionResponse
import timber.log.Timber
import java.io.File
import java.io.InputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.PublicKey
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.CipherInputStream
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

/**
 * Encrypts and decrypts data using keys held in the Android [KeyStore].
 */
object EncryptionService {

    /**
     * Provider name passed both to KeyStore.getInstance and to the key generators, so keys created
     * here are the ones later found by alias.
     */
    private const val ANDROID_KEY_STORE = "AndroidKeyStore"
    /**
     * JCA algorithm name shared by the KeyGenerator in createHmac and by the SecretKeySpec and Mac
     * in hashWithHmac, which must all agree.
     */
    private const val HMAC_ALGORITHM = "HmacSHA256"
    /**
     * Chunk size in bytes for reading streams during HMAC hashing; a 20,000-byte stream is fed as
     * 8,192 + 8,192 + 3,616 bytes.
     */
    private const val BLOCK_SIZE = 8_192

    /**
     * Looks up or creates the AES key for keyAlias, so the first call with a new alias stores a
     * new key as a side effect.
     */
    fun encrypt(plainText: String, keyAlias: String): String = symmetricEncrypt(plainText, getSecretKey(keyAlias))

    fun encrypt(
        inputStream: InputStream,
        keyAlias: String,
    ): CipherStreamResponse = symmetricEncrypt(inputStream, getSecretKey(keyAlias))

    /**
     * Uses raw key bytes as an AES key outside the keystore; SecretKeySpec does not check the
     * length, so a size other than 16, 24 or 32 bytes only fails once a cipher is initialised.
     */
    fun encrypt(
        inputStream: InputStream,
        secretKey: ByteArray,
    ): CipherStreamResponse = symmetricEncrypt(inputStream, SecretKeySpec(secretKey, "AES"))

    /**
     * The HMAC key here comes from the caller, not from the stored key that getHmac returns.
     */
    fun encryptFile(
        inputStream: InputStream,
        outputFile: File,
        secretKey: ByteArray,
        hmacKey: String,
    ): StreamEncryptionResponse =
        symmetricEncryptFile(
            inputStream,
            outputFile,
            SecretKeySpec(secretKey, "AES"),
            hmacKey,
        )

    /**
     * Deletes a given key from the Keystore
     *
     * @param [keyAlias] the unique alias for the key to delete
     * @return true if key was deleted, false if no key existed
     */
    fun deleteKeyAlias(keyAlias: String): Boolean {
        val keyStore = getKeystore()
        return try {
            // Checking containsAlias first lets the method report false for an unknown alias.
            if (keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias)
                true
            } else {
                false
            }
        } catch (e: KeyStoreException) {
            // Keystore errors are logged and reported as false, the same result as a missing
            // alias.
            Timber.e(e)
            false
        }
    }

    /**
     * An AndroidKeyStore instance must be loaded before it can be queried, and this provider takes
     * no stream or password, hence load(null).
     */
    private fun getKeystore() = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

    /**
     * The public key arrives as a string, and parsing it is left to AsymmetricEncryption.
     */
    fun encryptWithKeyWrap(
        plainText: String,
        publicKey: String,
    ): String = AsymmetricEncryption.encryptWithKeyWrap(
        plainText,
        publicKey,
        AndroidBase64EncoderDecoder(),
    )

    /**
     * A null hmacKey goes with the WithoutHmac call; the string overload of symmetricDecrypt
     * reverses this with the same settings.
     */
    internal fun symmetricEncrypt(
        plainText: String,
        secretKey: SecretKey,
    ): String = AndroidSymmetricEncryption(
        secretKey = secretKey,
        hmacKey = null,
        base64EncoderDecoder = AndroidBase64EncoderDecoder(),
    ).encryptWithoutHmac(plainText)

    internal fun symmetricEncrypt(
        inputStream: InputStream,
        secretKey: SecretKey,
    ): CipherStreamResponse = AndroidSymmetricEncryption(
        secretKey = secretKey,
        hmacKey = null,
        base64EncoderDecoder = AndroidBase64EncoderDecoder(),
    ).createCipherInputStream(inputStream)

    /**
     * One of only two helpers here that builds AndroidSymmetricEncryption with a non-null hmacKey;
     * the other is the private stream symmetricDecrypt.
     */
    internal fun symmetricEncryptFile(
        inputStream: InputStream,
        outputFile: File,
        secretKey: SecretKey,
        hmacKey: String,
    ): StreamEncryptionResponse = AndroidSymmetricEncryption(
        secretKey = secretKey,
        base64EncoderDecoder = AndroidBase64EncoderDecoder(),
        hmacKey = hmacKey,
    ).createFile(
        inputStream,
        outputFile,
    )

    /**
     * Same wrapping as encryptWithKeyWrap, but it takes a PublicKey object, such as the public
     * half of a pair made by createRSAKey.
     */
    internal fun asymmetricEncrypt(
        plainText: String,
        publicKey: PublicKey,
    ): String = AsymmetricEncryption.encryptWithKeyWrap(
        plainText,
        publicKey,
        AndroidBase64EncoderDecoder(),
    )

    /**
     * Decrypts a string cyphertext against a named key in the keystore
     *
     * @param cipherText the cyphertext to decrypt
     * @param keyAlias the alias of a key already stored in the Android keystore
     *
     * @return the decrypted plaintext
     */
    fun decrypt(
        cipherText: String,
        keyAlias: String,
    ): String = getKeystore().run {
        if (!containsAlias(keyAlias)) {
            throw IllegalStateException("Key missing from keystore")
        }

        // The entry type picks the algorithm: secret-key entries decrypt symmetrically and
        // private-key entries use key unwrapping; null protection is passed because these entries
        // carry no password.
        return when (val entry = getEntry(keyAlias, null)) {
            is KeyStore.SecretKeyEntry -> {
                val secretKey = entry.secretKey
                symmetricDecrypt(cipherText, secretKey)
            }
            is KeyStore.PrivateKeyEntry -> {
                val privateKey = entry.privateKey
                asymmetricDecrypt(cipherText, privateKey)
            }
            else -> throw IllegalStateException("Key missing from keystore")
        }
    }

    /**
     * Decrypts an input stream from a previously encrypted file
     *
     * @param keyAlias the alias of a key already stored in the Android keystore
     * @param createInputStream delegate for [CipherInputStream] construction
     *
     * @return the decrypted [CipherInputStream] which must be closed by the caller
     */
    fun decrypt(
        context: Context,
        keyAlias: String,
        algorithmIdentifier: Int,
        iv: ByteArray,
        hmacToken: String,
        createInputStream: () -> InputStream,
    ): CipherInputStream {
        val keyStore = getKeystore()
        if (!keyStore.containsAlias(keyAlias)) {
            throw IllegalStateException("Key missing from keystore")
        }

        // Only secret-key entries can decrypt streams; an RSA alias is rejected here with the same
        // message as a missing one, before the cast in getSecretKey could throw.
        if (!keyStore.entryInstanceOf(keyAlias, KeyStore.SecretKeyEntry::class.java)) {
            throw IllegalStateException("Key missing from keystore")
        }

        // Both checks have passed, so getSecretKey returns the existing key rather than creating
        // one.
        return symmetricDecrypt(
            context,
            algorithmIdentifier,
            iv,
            getSecretKey(keyAlias),
            hmacToken,
            createInputStream,
        )
    }

    /**
     * Retrieves a preexisting (or creates if not present) HMAC key to run hashing algorithm
     *
     * @param context to retrieve encrypted shared preference instance
     * @return HMAC key
     */
    internal fun getHmac(context: Context): String? {
        // MasterKey creates its key in the Android keystore on first use and retrieves the same
        // key afterwards, so the preference file stays readable.
        val mainKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        val encryptedSharedPreferences = EncryptedSharedPreferences.create(
            context,
            HMAC_KEY_ALIAS_FILE,
            mainKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
        // The first call generates and stores a key and later calls return the stored one, so
        // hashes stay comparable across launches; apply() writes asynchronously, but the new key
        // is returned either way.
        return if (encryptedSharedPreferences.contains(HMAC_KEY_PREF_KEY)) {
            encryptedSharedPreferences.getString(HMAC_KEY_PREF_KEY, null)
        } else {
            val hmacKey = createHmac()
            encryptedSharedPreferences.edit()
                .putString(HMAC_KEY_PREF_KEY, hmacKey)
                .apply()
            hmacKey
        }
    }

    /**
     * Hashes encrypted file stream using HMAC algorithm
     *
     * @param hmacKey HMAC key to use for algorithm
     * @param inputStream encrypted payload
     *
     * @return hash representation of payload
     */
    private fun hashWithHmac(hmacKey: String, inputStream: InputStream): String {
        // The stored key is Base64 text, so it is decoded back to the 32 raw bytes that createHmac
        // produced.
        val secretKeySpec = SecretKeySpec(AndroidBase64EncoderDecoder().base64Decode(hmacKey), HMAC_ALGORITHM)
        return Mac.getInstance(HMAC_ALGORITHM)
            .run {
                init(secretKeySpec)
                var read = true
                while (read) {
                    val byteArray = ByteArray(BLOCK_SIZE)
                    // read returns -1 at end of stream; a count of 0 updates nothing and the loop
                    // reads again.
                    val currentCount = inputStream.read(byteArray, 0, BLOCK_SIZE)
                    if (currentCount < 0) {
                        read = false
                    } else {
                        // Only currentCount bytes are fed, so a short final read does not hash the
                        // unused tail of the buffer.
                        update(byteArray, 0, currentCount)
                    }
                }
                // The stream is closed here, so callers cannot reuse it after hashHmac.
                inputStream.close()
                // Each byte is masked to 0..255 and printed as two hex digits, giving 64 lowercase
                // characters for SHA-256; the byte -1, for example, becomes ff.
                this.doFinal()
                    .joinToString("") {
                        "%02X".format(it.toInt() and 0xff)
                    }.lowercase()
            }
    }

    /**
     * The default arguments generate fresh keys held only in memory, so a caller must keep both
     * strings to decrypt later.
     */
    fun createSymmetricEncryption(
        secretKey: String = createSecretKey(),
        hmacKey: String = createHmac(),
    ): SymmetricEncryption = SymmetricEncryption.fromBase64EncodedKey(
        secretKey,
        hmacKey,
        AndroidBase64EncoderDecoder(),
    )

    /**
     * Calls the two-argument form, without the Android Base64 codec that the other factories pass.
     */
    fun createCipher(): EncryptionCipherData = SymmetricEncryption.fromBase64EncodedKey(createSecretKey(), createHmac())
        .createEncryptionCipher()

    /**
     * Creates hash-signature of encrypted content
     *
     * @param context used to retrieve encrypted shared preference instance of HMAC key
     * @param inputStream input stream of encrypted content
     *
     * @return hash-signature of content
     */
    fun hashHmac(
        context: Context,
        inputStream: InputStream,
    ): String {
        // When no key can be read, the method returns an empty string instead of a hash.
        val hmacKey = getHmac(context)
        hmacKey?.let {
            return hashWithHmac(it, inputStream)
        }
        return ""
    }

    /**
     * Generates 256 random bits outside the keystore and returns them as NO_WRAP Base64, which is
     * 44 characters for 32 bytes.
     */
    fun createHmac(): String {
        val keyGenerator = KeyGenerator.getInstance(HMAC_ALGORITHM)
        keyGenerator.init(256)
        val secretKeyBinary = keyGenerator.generateKey().encoded
        return AndroidBase64EncoderDecoder().toBase64EncodedString(secretKeyBinary)
    }

    internal fun symmetricDecrypt(
        cipherText: String,
        secretKey: SecretKey,
    ): String = AndroidSymmetricEncryption(
        secretKey = secretKey,
        hmacKey = null,
        base64EncoderDecoder = AndroidBase64EncoderDecoder(),
    ).decryptWithoutHmac(cipherText)

    /**
     * The helper is built with the stored key from getHmac, while the caller's hmacKey is passed
     * separately to decrypt.
     */
    private fun symmetricDecrypt(
        context: Context,
        algorithmIdentifier: Int,
        iv: ByteArray,
        secretKey: SecretKey,
        hmacKey: String,
        createInputStream: () -> InputStream,
    ): CipherInputStream = AndroidSymmetricEncryption(
        secretKey = secretKey,
        hmacKey = getHmac(context),
        base64EncoderDecoder = AndroidBase64EncoderDecoder(),
    ).decrypt(
        algorithmIdentifier,
        iv,
        hmacKey,
        createInputStream,
    )

    internal fun asymmetricDecrypt(
        cipherText: String,
        privateKey: PrivateKey,
    ): String = AsymmetricEncryption.decryptWithKeyWrap(
        cipherText,
        privateKey,
        AndroidBase64EncoderDecoder(),
    )

    /**
     * Returns a symmetric key in the Android keystore
     *
     * @param keyAlias the alias of a key already stored in the Android keystore
     * or
     * a new key will be generated if a key is not present within the keystore under the keyAlias provided
     */
    internal fun getSecretKey(keyAlias: String): SecretKey = getKeystore().run {
        // A missing alias generates and stores a new key, so an unknown alias yields a key that
        // matches no earlier ciphertext.
        if (containsAlias(keyAlias)) {
            // The cast throws ClassCastException if the alias holds an RSA entry.
            getEntry(keyAlias, null).let { it as KeyStore.SecretKeyEntry }.secretKey
        } else {
            createSecretKey(keyAlias)
        }
    }

    /**
     * Returns an in-memory key as Base64 text; unlike the overload below, it stores nothing in the
     * keystore.
     */
    fun createSecretKey(): String = AndroidBase64EncoderDecoder().toBase64EncodedString(
        SymmetricEncryption.generateSecretKey(),
    )

    /**
     * The key is restricted to CBC with PKCS7 padding, so the keystore refuses any cipher that
     * asks for another mode or padding with it.
     */
    internal fun createSecretKey(keyAlias: String): SecretKey {
        val builder = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setRandomizedEncryptionRequired(false)

        return AndroidSymmetricEncryption.generateSecretKey(
            builder.build(),
            ANDROID_KEY_STORE,
        )
    }

    internal fun getRSAKey(keyAlias: String): PrivateKey = getKeystore().run {
        if (containsAlias(keyAlias)) {
            getEntry(keyAlias, null).let { it as KeyStore.PrivateKeyEntry }.privateKey
        } else {
            createRSAKey(keyAlias)
        }
    }

    internal fun createRSAKey(keyAlias: String): PrivateKey {
        // The certificate validity runs from now until the same moment one year later.
        val start: Calendar = GregorianCalendar()
        val end: Calendar = GregorianCalendar()
        end.add(Calendar.YEAR, 1)

        val keyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA,
            ANDROID_KEY_STORE,
        )

        // Only PKCS1 encryption padding and SHA-256 digests are authorised for this key.
        val builder = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setCertificateSubject(X500Principal("CN=$keyAlias"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setCertificateSerialNumber(BigInteger.valueOf(1337))
            .setCertificateNotBefore(start.time)
            .setCertificateNotAfter(end.time)

        keyPairGenerator.initialize(builder.build())
        // Only the private key is returned; the public key stays reachable through the certificate
        // stored under the same alias.
        return keyPairGenerator.genKeyPair().private
    }

    /**
     * Differs from createRSAKey: the purpose is encrypt only, no digests or paddings are set, and
     * the one-year window bounds key validity rather than the certificate dates.
     */
    internal fun createLegacyRSAKey(keyAlias: String): PrivateKey {
        val start: Calendar = GregorianCalendar()
        val end: Calendar = GregorianCalendar()
        end.add(Calendar.YEAR, 1)

        val kpg: KeyPairGenerator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA,
            ANDROID_KEY_STORE,
        )
        val builder: KeyGenParameterSpec.Builder = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT,
        )
            .setCertificateSubject(X500Principal("CN=$keyAlias"))
            .setCertificateSerialNumber(BigInteger.valueOf(1337))
            .setKeyValidityStart(start.time)
            .setKeyValidityEnd(end.time)

        kpg.initialize(builder.build())
        return kpg.genKeyPair().private
    }

    /**
     * NO_WRAP keeps every encoded string free of line breaks.
     */
    class AndroidBase64EncoderDecoder : Base64EncoderDecoder {
        override fun base64Decode(stringToDecode: String): ByteArray = Base64.decode(
            stringToDecode,
            Base64.NO_WRAP,
        )

        /**
         * Kotlin's toByteArray encodes the string as UTF-8 before Base64.
         */
        override fun base64EncodeToString(stringToEncode: String): String = Base64.encodeToString(
            stringToEncode.toByteArray(),
            Base64.NO_WRAP,
        )

        override fun toBase64EncodedString(byteArrayToEncode: ByteArray): String = Base64.encodeToString(
            byteArrayToEncode,
            Base64.NO_WRAP,
        )
    }

    /**
     * Preference key and file name for the stored HMAC key; renaming either makes getHmac create a
     * new key, after which older hashes no longer match.
     */
    private const val HMAC_KEY_PREF_KEY = "HMAC_KEY"
    private const val HMAC_KEY_ALIAS_FILE = "HMAC_KEY_ALIAS_FILE"
}
