// Stand-in for the phone's AndroidKeyStore key generators: an AES KeyGenerator and an RSA
// KeyPairGenerator that take only a KeyGenParameterSpec, as the phone's do, and keep the key under
// the spec's alias. Sizes left unset get the phone's defaults (AES 128, RSA 2048 bits). An RSA key
// comes with a self-signed X.509 certificate built from the spec's subject, serial number and dates.
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.AlgorithmParameterSpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

private fun keyGenParameterSpec(params: AlgorithmParameterSpec?): KeyGenParameterSpec =
    params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

private fun withoutSpec(): Nothing = throw IllegalStateException("Initialize with a KeyGenParameterSpec")

class AesKeyGeneratorSpi : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = keyGenParameterSpec(params)
    }

    override fun engineInit(random: SecureRandom?) = withoutSpec()

    override fun engineInit(keysize: Int, random: SecureRandom?) = withoutSpec()

    override fun engineGenerateKey(): SecretKey {
        val spec = spec ?: withoutSpec()
        val bits = if (spec.keySize > 0) spec.keySize else 128
        // This key exposes its bytes through getEncoded and works with any mode, padding or
        // purpose. A phone's AndroidKeyStore key returns null from getEncoded and is limited to
        // what its spec allows.
        val key = SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES")
        AndroidKeyStoreProvider.entries[spec.keystoreAlias] = KeyStore.SecretKeyEntry(key)
        return key
    }
}

class RsaKeyPairGeneratorSpi : KeyPairGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = keyGenParameterSpec(params)
    }

    override fun initialize(keysize: Int, random: SecureRandom?) = withoutSpec()

    override fun generateKeyPair(): KeyPair {
        val spec = spec ?: withoutSpec()
        val pair = KeyPairGenerator.getInstance("RSA").apply {
            // Only the spec's alias, size and certificate fields are used. Unlike on the phone,
            // its purposes, digests and paddings are not enforced on the pair, and the private key
            // can be extracted.
            initialize(if (spec.keySize > 0) spec.keySize else 2048)
        }.generateKeyPair()
        AndroidKeyStoreProvider.entries[spec.keystoreAlias] =
            KeyStore.PrivateKeyEntry(pair.private, arrayOf(selfSignedCertificate(spec, pair)))
        return pair
    }

    /** A version 1 certificate, signed with SHA256withRSA by the pair's own private key. */
    private fun selfSignedCertificate(spec: KeyGenParameterSpec, pair: KeyPair): X509Certificate {
        val sha256WithRsa = der(0x30, der(0x06, SHA256_WITH_RSA_OID) + byteArrayOf(0x05, 0x00))
        val name = spec.certificateSubject.encoded
        val tbsCertificate = der(
            0x30,
            der(0x02, spec.certificateSerialNumber.toByteArray()) + sha256WithRsa + name +
                der(0x30, utcTime(spec.certificateNotBefore) + utcTime(spec.certificateNotAfter)) +
                name + pair.public.encoded,
        )
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(pair.private)
            update(tbsCertificate)
            sign()
        }
        val certificate = der(0x30, tbsCertificate + sha256WithRsa + der(0x03, byteArrayOf(0) + signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(certificate.inputStream()) as X509Certificate
    }

    private fun utcTime(date: Date): ByteArray = der(
        0x17,
        SimpleDateFormat("yyMMddHHmmss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date).toByteArray(),
    )

    /** A DER tag-length-value. */
    private fun der(tag: Int, content: ByteArray): ByteArray {
        val length = if (content.size < 0x80) {
            byteArrayOf(content.size.toByte())
        } else {
            val digits = content.size.toBigInteger().toByteArray().dropWhile { it == 0.toByte() }
            byteArrayOf((0x80 or digits.size).toByte()) + digits
        }
        return byteArrayOf(tag.toByte()) + length + content
    }

    private companion object {
        /** 1.2.840.113549.1.1.11 */
        val SHA256_WITH_RSA_OID = byteArrayOf(0x2a, 0x86.toByte(), 0x48, 0x86.toByte(), 0xf7.toByte(), 0x0d, 0x01, 0x01, 0x0b)
    }
}
