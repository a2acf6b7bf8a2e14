// Stand-in for the phone's "AndroidKeyStore" JCA provider, which Robolectric lacks. Written from
// its callers (EncryptionService, androidx.security.crypto's MasterKey and the Tink key store client
// under EncryptedSharedPreferences): a KeyStore, an AES KeyGenerator and an RSA KeyPairGenerator
// that take KeyGenParameterSpec. Keys live in this process's memory, under the spec's alias, and
// are plain JCA keys, so the default providers' Cipher, Mac and Signature accept them.
package androidkeystore

import java.security.KeyStore
import java.security.Provider
import java.security.Security
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreProvider : Provider(NAME, "1.0", "Stand-in for the AndroidKeyStore") {
    /**
     * Only AES keys and RSA key pairs are generated here; the phone's AndroidKeyStore provider
     * also generates EC key pairs and HMAC keys.
     */
    init {
        put("KeyStore.$NAME", AndroidKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", AesKeyGeneratorSpi::class.java.name)
        put("KeyPairGenerator.RSA", RsaKeyPairGeneratorSpi::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** The process's key store entries, by alias. */
        internal val entries = ConcurrentHashMap<String, KeyStore.Entry>()

        /**
         * Adds the provider, as the phone's OS does, unless it is there already. One left by another
         * class loader (an earlier Robolectric sandbox) is replaced, since its classes would not know
         * this loader's KeyGenParameterSpec.
         */
        @JvmStatic
        fun install() {
            if (Security.getProvider(NAME)?.javaClass != AndroidKeyStoreProvider::class.java) {
                Security.removeProvider(NAME)
                Security.addProvider(AndroidKeyStoreProvider())
            }
        }
    }
}
