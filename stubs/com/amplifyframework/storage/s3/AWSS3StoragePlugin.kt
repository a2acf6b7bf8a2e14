// Stand-in for com.amplifyframework.storage.s3.AWSS3StoragePlugin (Amplify's S3 storage plugin).
// The bucket is a folder on this machine: the system property "amplify.storage.dir", else
// "amplify-storage" under java.io.tmpdir. An upload copies the file, on a background thread, to
// <folder>/<prefix><key>, the prefix from the configuration's resolver ("public/" without one),
// and reports the progress after each part, then the success or the error.
package com.amplifyframework.storage.s3

import com.amplifyframework.core.Consumer
import com.amplifyframework.core.plugin.Plugin
import com.amplifyframework.storage.StorageAccessLevel
import com.amplifyframework.storage.StorageException
import com.amplifyframework.storage.options.StorageUploadFileOptions
import com.amplifyframework.storage.result.StorageTransferProgress
import com.amplifyframework.storage.result.StorageUploadFileResult
import com.amplifyframework.storage.s3.configuration.AWSS3StoragePluginConfiguration
import java.io.File
import java.util.concurrent.Executors

class AWSS3StoragePlugin(private val configuration: AWSS3StoragePluginConfiguration) : Plugin {

    internal fun uploadFile(
        key: String,
        local: File,
        options: StorageUploadFileOptions,
        onProgress: Consumer<StorageTransferProgress>,
        onSuccess: Consumer<StorageUploadFileResult>,
        onError: Consumer<StorageException>
    ) {
        // The options' content type is ignored here, whereas the Amplify plugin sends it to S3
        // with the object.
        transfers.execute {
            try {
                val target = File(storageFolder(), resolvePrefix() + key)
                target.parentFile?.mkdirs()
                val total = local.length()
                var copied = 0L
                local.inputStream().use { input ->
                    target.outputStream().use { output ->
                        val part = ByteArray(PART_SIZE)
                        while (true) {
                            val read = input.read(part)
                            if (read < 0) break
                            output.write(part, 0, read)
                            copied += read
                            onProgress.accept(StorageTransferProgress(copied, total))
                        }
                    }
                }
                onSuccess.accept(StorageUploadFileResult(key))
            } catch (e: StorageException) {
                onError.accept(e)
            } catch (e: Exception) {
                onError.accept(StorageException("Upload of $key failed.", e, "Check the file and the storage folder."))
            }
        }
    }

    private fun resolvePrefix(): String {
        val resolver = configuration.awsS3PluginPrefixResolver ?: return "public/"
        var prefix: String? = null
        var error: StorageException? = null
        resolver.resolvePrefix(StorageAccessLevel.PUBLIC, null, { prefix = it }, { error = it })
        error?.let { throw it }
        return prefix ?: throw StorageException("No key prefix was resolved.", null, "Check the prefix resolver.")
    }

    companion object {
        private const val STORAGE_DIR_PROPERTY = "amplify.storage.dir"
        private const val PART_SIZE = 5 * 1024 * 1024

        private val transfers = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "amplify-storage").apply { isDaemon = true }
        }

        private fun storageFolder(): File =
            System.getProperty(STORAGE_DIR_PROPERTY)?.let { File(it) }
                ?: File(System.getProperty("java.io.tmpdir"), "amplify-storage")
    }
}
