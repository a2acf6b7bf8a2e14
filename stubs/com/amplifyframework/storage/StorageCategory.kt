// Stand-in for com.amplifyframework.storage.StorageCategory (AWS Amplify for Android), reached as
// Amplify.Storage: it hands uploads to the configured AWSS3StoragePlugin stand-in.
package com.amplifyframework.storage

import com.amplifyframework.core.Consumer
import com.amplifyframework.storage.options.StorageUploadFileOptions
import com.amplifyframework.storage.result.StorageTransferProgress
import com.amplifyframework.storage.result.StorageUploadFileResult
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import java.io.File

class StorageCategory internal constructor() {
    @Volatile
    private var plugin: AWSS3StoragePlugin? = null

    internal fun configure(plugin: AWSS3StoragePlugin?) {
        this.plugin = plugin
    }

    /**
     * Returns nothing here, whereas Amplify returns an operation through which the upload can be
     * paused, resumed or cancelled.
     */
    fun uploadFile(
        key: String,
        local: File,
        options: StorageUploadFileOptions,
        onProgress: Consumer<StorageTransferProgress>,
        onSuccess: Consumer<StorageUploadFileResult>,
        onError: Consumer<StorageException>
    ) {
        val plugin = plugin
        if (plugin == null) {
            onError.accept(
                StorageException(
                    "Storage category is not configured.",
                    null,
                    "Add the storage plugin and call Amplify.configure first."
                )
            )
            return
        }
        plugin.uploadFile(key, local, options, onProgress, onSuccess, onError)
    }
}
