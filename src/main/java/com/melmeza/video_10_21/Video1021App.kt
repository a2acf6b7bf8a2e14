/*
 * Sets up the application process: it builds the Kodein dependency graph, starts the logging,
 * Parse, Intercom, Firebase and Amplify SDKs in onCreate, and queues a one-off cleanup work
 * request. It registers itself for activity lifecycle callbacks. That lets it track the latest
 * started activity and ask Remote Config for fresh values on each activity start. The theme and
 * Sonim flag are set in coroutines on the main scope, so they run after onCreate has posted them
 * rather than inline. The Firebase installation id arrives asynchronously through getFirebaseId.
 * It is then passed to Crashlytics and RemoteLogger, and in handleReachedMainScreen to the Parse
 * installation.
 */
package com.melmeza.video_10_21

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.amplifyframework.storage.s3.configuration.AWSS3PluginPrefixResolver
import com.amplifyframework.storage.s3.configuration.AWSS3StoragePluginConfiguration
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager
import com.melmeza.video_10_21.Models.Settings.Environment
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCleanupWorker
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.applyTheme
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.parse.Parse
import com.parse.ParseInstallation
import com.parse.ParsePush
import com.parse.ParseUser
import io.intercom.android.sdk.Intercom
import java.util.Date
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.LazyDI
import org.kodein.di.android.x.androidXModule
import org.kodein.di.instance
import timber.log.Timber

class Video1021App : Application(), Application.ActivityLifecycleCallbacks, DIAware, Configuration.Provider {

    /**
     * The imported modules are resolved only when the graph is first read, for example by the
     * userPreferencesRepository delegate.
     */
    override val di by DI.lazy {
        import(androidXModule(this@Video1021App))
        import(databaseModule)
        import(environmentModule)
        import(localRecordingModule)
        import(licenseModule)
        import(videoModule)
        import(utilsModule)
        import(sdkModule)
        import(userPreferencesRepositoryModule)
        import(recordingSessionModule)
        import(viewModelModule)
    }

    /**
     * This scope is bound to the application's lifetime, and nothing in this class cancels it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * The delegate resolves from di on first read, which happens inside the setAppTheme and
     * setupSonim coroutines.
     */
    private val userPreferencesRepository: UserPreferencesRepository by instance()

    /**
     * onActivityStarted assigns this, so it holds the most recently started activity until that
     * activity is destroyed.
     */
    var currentActivity: Activity? = null
        private set

    override fun onCreate() {
        super.onCreate()
        setAppTheme()
        setupSonim()
        registerActivityLifecycleCallbacks(this)

        // The context is assigned before initEncryptedPreferences runs, and this block keeps that
        // order.
        RegistrationManager.getInstance().also {
            it.context = applicationContext
            it.initEncryptedPreferences()
        }

        initLogger()
        initParse()
        initIntercom()
        initFirebase()
        initTwilio()
        initAmplify()

        // Once per start, when no take can be in progress: mp4 files that no recording names go.
        WorkManager.getInstance(this).enqueueUniqueWork(
            LocalRecordingCleanupWorker::class.java.name, ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<LocalRecordingCleanupWorker>().build()
        )
    }

    /** WorkManager's defaults, for a start where no start-up provider has set WorkManager up. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    private fun initLogger() {
        RemoteLogger.init(this)
    }

    private fun initFirebase() {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().also {
            it.isCrashlyticsCollectionEnabled = true
            // The callback runs later, and only when the id lookup succeeds with a non-null id.
            // Crashlytics and RemoteLogger then share the same device identifier.
            getFirebaseId { firebaseId ->
                it.setUserId(firebaseId)
                RemoteLogger.setUserDevice(firebaseId)
            }
        }

        // 60 minutes gives 3600 seconds. Repeated fetchAndActivate calls within that window are
        // served from the cache instead of the network.
        val cacheExpiration = 60.minutes.inWholeSeconds
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = cacheExpiration
        }
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(configSettings)
        // These XML defaults supply the values until a fetch has been activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    private fun initParse() {
        // The local datastore is enabled before Parse.initialize, which is the order the Parse SDK
        // requires.
        Parse.enableLocalDatastore(this)
        val parseCredentials = Environment.getParseCredentials()
        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId(parseCredentials.appId)
                .clientKey(parseCredentials.clientKey)
                .server(parseCredentials.serverUrl)
                .build()
        )
        ParseUser.enableRevocableSessionInBackground()
    }

    private fun initIntercom() {
        Intercom.initialize(this, "INTERCOM_API_KEY_PLACEHOLDER", "INTERCOM_APP_ID_PLACEHOLDER")
    }

    private fun initTwilio() {
    }

    private fun initAmplify() {
        // Only an AmplifyException is caught; it is logged and the app keeps running without
        // Amplify. Any other exception type propagates out of onCreate.
        try {
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            // Because of the fixed prefix, a storage key such as "a.mp4" maps to
            // "local_recordings/a.mp4" whatever access level is requested.
            Amplify.addPlugin(
                AWSS3StoragePlugin(
                    AWSS3StoragePluginConfiguration {
                        // Every access level resolves to the same fixed prefix
                        awsS3PluginPrefixResolver =
                            AWSS3PluginPrefixResolver { _, _, onSuccess, _ ->
                                onSuccess.accept("local_recordings/")
                            }
                    }
                )
            )
            val config = Environment.getAmplifyConfig(applicationContext)
            // Plugins must be added before configure, because Amplify does not accept plugins once
            // it is configured.
            Amplify.configure(config, applicationContext)
            Timber.d("Initialized Amplify")
        } catch (error: AmplifyException) {
            Timber.e(error, "Could not initialize Amplify")
        }
    }

    /**
     * The theme is read once, from the repository's first emission, and later changes to it are
     * not observed here.
     */
    private fun setAppTheme() = coroutineScope.launch {
        val theme = userPreferencesRepository.theme.first()
        applyTheme(this@Video1021App, theme)
    }

    /**
     * The Sonim flag is written as true on every process start, whatever value was stored before.
     */
    private fun setupSonim() = coroutineScope.launch {
        userPreferencesRepository.updateSonimEnabled(true)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    /**
     * This runs on every activity start, including a return from the background. The fetch result
     * is only logged, and activated values reach whatever code reads Remote Config afterwards.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.d("Remote config fetch successful")
            } else {
                Timber.d("Remote config fetch failed")
            }
        }
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * Clearing only on a match keeps a newer activity: if A and then B start, current is B, and
     * destroying A leaves it as B.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) currentActivity = null
    }

    /**
     * Nothing is written until the installation id arrives. The id, username and current time are
     * then stored on the Parse installation and saved in the background, and the push channel
     * subscription follows.
     */
    fun handleReachedMainScreen() {
        val current = ParseInstallation.getCurrentInstallation()
        getFirebaseId { firebaseId ->
            val currentUser = ParseUser.getCurrentUser()
            current.apply {
                put("deviceID", firebaseId)
                // With no logged-in Parse user, the username is stored as an empty string, and the
                // userId below is likewise empty.
                put("username", currentUser?.username ?: "")
                put("lastUsedAt", Date())
                saveInBackground()
            }
            ParsePush.subscribeInBackground("10-21-video")
            RemoteLogger.setUserIdentifiers(
                userId = currentUser?.objectId ?: "",
                deviceId = firebaseId
            )
        }
    }

    /**
     * If the lookup fails or the result is null, onComplete is never called, so callers skip their
     * work without any error.
     */
    private fun getFirebaseId(onComplete: (String) -> Unit) {
        FirebaseInstallations.getInstance().id.addOnCompleteListener {
            if (it.isSuccessful) {
                it.result?.let { firebaseId -> onComplete(firebaseId) }
            }
        }
    }
}
