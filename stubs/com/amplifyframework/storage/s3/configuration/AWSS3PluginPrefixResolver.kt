// Stand-in for com.amplifyframework.storage.s3.configuration.AWSS3PluginPrefixResolver (Amplify's
// S3 plugin): gives the key prefix for an access level.
package com.amplifyframework.storage.s3.configuration

import com.amplifyframework.core.Consumer
import com.amplifyframework.storage.StorageAccessLevel
import com.amplifyframework.storage.StorageException

fun interface AWSS3PluginPrefixResolver {
    fun resolvePrefix(
        accessLevel: StorageAccessLevel,
        targetIdentity: String?,
        onSuccess: Consumer<String>,
        onError: Consumer<StorageException>?
    )
}
