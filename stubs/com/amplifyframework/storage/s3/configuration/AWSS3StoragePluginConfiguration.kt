// Stand-in for com.amplifyframework.storage.s3.configuration.AWSS3StoragePluginConfiguration
// (Amplify's S3 plugin), with its Kotlin builder form AWSS3StoragePluginConfiguration { ... }.
package com.amplifyframework.storage.s3.configuration

class AWSS3StoragePluginConfiguration private constructor(
    val awsS3PluginPrefixResolver: AWSS3PluginPrefixResolver?
) {
    class Builder {
        var awsS3PluginPrefixResolver: AWSS3PluginPrefixResolver? = null
    }

    companion object {
        operator fun invoke(init: Builder.() -> Unit): AWSS3StoragePluginConfiguration =
            AWSS3StoragePluginConfiguration(Builder().apply(init).awsS3PluginPrefixResolver)
    }
}
