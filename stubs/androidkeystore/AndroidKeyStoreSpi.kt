// Stand-in for the phone's AndroidKeyStore KeyStore: the look-ups its callers make (load with null,
// containsAlias, getEntry and entryInstanceOf, getKey, deleteEntry) over the keys that
// AesKeyGeneratorSpi and RsaKeyPairGeneratorSpi made in this process.
package androidkeystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.cert.Certificate
import java.util.Date
import java.util.Enumeration

class AndroidKeyStoreSpi : KeyStoreSpi() {
    private val entries get() = AndroidKeyStoreProvider.entries

    /** The entries are in memory already; like the phone's, this store takes no stream or password. */
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit

    override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)

    override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = entries[alias]

    override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val entry = entries[alias]) {
        is KeyStore.SecretKeyEntry -> entry.secretKey
        is KeyStore.PrivateKeyEntry -> entry.privateKey
        else -> null
    }

    override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)

    override fun engineGetCertificate(alias: String): Certificate? = (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificate

    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }

    /**
     * Aliases, size, certificate chains, creation dates and key import all throw here, while the
     * phone's AndroidKeyStore supports each of them.
     */
    override fun engineAliases(): Enumeration<String> = unused()

    override fun engineSize(): Int = unused()

    override fun engineIsCertificateEntry(alias: String): Boolean = unused()

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = unused()

    override fun engineGetCreationDate(alias: String): Date? = unused()

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = unused()

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unused()

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unused()

    override fun engineGetCertificateAlias(cert: Certificate): String? = unused()

    override fun engineStore(stream: OutputStream?, password: CharArray?) = unused()

    private fun unused(): Nothing = throw UnsupportedOperationException("Not used by the app")
}
