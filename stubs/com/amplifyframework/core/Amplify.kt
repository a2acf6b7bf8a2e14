// Stand-in for com.amplifyframework.core.Amplify (AWS Amplify for Android). It keeps the added
// plugins; configure puts the storage plugin behind Amplify.Storage. Cognito sign-in is never
// used by the app, so the auth plugin only stands in the list.
package com.amplifyframework.core

import android.content.Context
import com.amplifyframework.core.plugin.Plugin
import com.amplifyframework.storage.StorageCategory
import com.amplifyframework.storage.s3.AWSS3StoragePlugin

object Amplify {
    val Storage = StorageCategory()

    private val plugins = mutableMapOf<Class<*>, Plugin>()
    private var configuration: AmplifyConfiguration? = null

    @Synchronized
    fun addPlugin(plugin: Plugin) {
        plugins[plugin.javaClass] = plugin
    }

    @Synchronized
    fun configure(configuration: AmplifyConfiguration, context: Context) {
        // Calling configure again simply reconfigures here, whereas Amplify throws an
        // AmplifyException once it has been configured.
        this.configuration = configuration
        Storage.configure(plugins.values.filterIsInstance<AWSS3StoragePlugin>().firstOrNull())
    }
}
