/*
 * Kodein modules that build the app's object graph: Room database, DataStore preferences, Retrofit
 * clients, Firebase-backed services, Twilio helpers and view models. Most services are singletons
 * shared app-wide. RoomManager, its recording helpers, AudioSwitch and the view models are
 * providers, so each lookup builds a new one, with its own coroutine scope where it has one. The
 * modules resolve from each other and must be loaded into one container: videoModule needs
 * environmentModule's tagged base and utilsModule's Gson, and the repositories need
 * databaseModule.
 */
package com.melmeza.video_10_21

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.room.Room
import com.google.gson.Gson
import com.melmeza.video_10_21.Activities.Main.MainViewModel
import com.melmeza.video_10_21.Data.AppDatabase
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.License.LocalLicenseRepository
import com.melmeza.video_10_21.Data.LocalRecording.LocalRecordingRepository
import com.melmeza.video_10_21.Data.MIGRATION_10_11
import com.melmeza.video_10_21.Data.MIGRATION_11_12
import com.melmeza.video_10_21.Data.Network.VideoAPI
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Data.migrations
import com.melmeza.video_10_21.Models.Settings.Environment
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.UploadCriteriaListConverter
import com.melmeza.video_10_21.Services.SDK.RoomManager
import com.melmeza.video_10_21.Services.SDK.VideoClient
import com.melmeza.video_10_21.Services.SDK.ViewerConnection
import com.melmeza.video_10_21.Services.VideoBroadcasting.RecordingSessionManager
import com.melmeza.video_10_21.Utils.LocalRecording.AudioProducer
import com.melmeza.video_10_21.Utils.LocalRecording.MediaHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * preferencesDataStore gives one DataStore per process for this name, and the migrations run
 * before the first read.
 */
private val Context.userPreferences: DataStore<Preferences> by preferencesDataStore(
    name = "user_preferences", produceMigrations = migrations
)

val databaseModule = DI.Module("database") {
    bind<AppDatabase>() with singleton {
        // One database for the app. On open, Room steps a version 10 file through 10→11 and then
        // 11→12, and addTypeConverter registers this converter instance with what it needs from
        // the container.
        Room.databaseBuilder(instance<Context>(), AppDatabase::class.java, AppDatabase.dbName)
            .addMigrations(MIGRATION_10_11, MIGRATION_11_12)
            .addTypeConverter(UploadCriteriaListConverter(instance()))
            .build()
    }
}

val environmentModule = DI.Module("environment") {
    // A provider, so each lookup asks Environment again, and Environment answers from its cache.
    bind<String>(tag = API_BASE) with provider { Environment.getApiBase() }
}

val userPreferencesRepositoryModule = DI.Module("userPreferences") {
    // One DataStore instance for the app, taken from the process-wide delegate above.
    bind<DataStore<Preferences>>() with singleton { instance<Context>().userPreferences }
    bind<UserPreferencesRepository>() with singleton { UserPreferencesRepository(instance()) }
}

val licenseModule = DI.Module("license") {
    bind<LicenseRepository>() with singleton { LocalLicenseRepository(instance(), instance(), instance()) }
}

val videoModule = DI.Module("video") {
    // Built once, so the base URL is read on first use and kept even if Environment's cache is
    // cleared later; Retrofit rejects a base that doesn't end in a slash.
    bind<Retrofit>() with singleton {
        Retrofit.Builder()
            .baseUrl(instance<String>(tag = API_BASE))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .build()
    }
    // Both API interfaces come from this one Retrofit, so they share its base URL and Gson.
    bind<VideoAPI>() with singleton { instance<Retrofit>().create(VideoAPI::class.java) }
    bind<VideoRepository>() with singleton { VideoRepository(instance(), instance()) }

    // The older screens' API client, on the same Retrofit, and service
    bind<com.melmeza.video_10_21.Services.VideoAPI>() with singleton {
        instance<Retrofit>().create(com.melmeza.video_10_21.Services.VideoAPI::class.java)
    }
    bind<com.melmeza.video_10_21.Models.AsyncTasks.V2.VideoService>() with singleton {
        com.melmeza.video_10_21.Models.AsyncTasks.V2.VideoService(instance())
    }
}

val utilsModule = DI.Module("utils") {
    bind<Gson>() with singleton { Gson() }
    bind<com.melmeza.video_10_21.Services.RemoteConfig>() with singleton {
        // FirebaseRemoteConfig.getInstance is called when this binding is first resolved, so
        // Firebase must be initialised by then.
        com.melmeza.video_10_21.Services.RemoteConfigImpl(
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
        )
    }
    bind<com.melmeza.video_10_21.Services.Analytics>() with singleton {
        com.melmeza.video_10_21.Services.FirebaseAnalyticsImpl(instance())
    }
    bind<com.melmeza.video_10_21.Services.NotificationHelper>() with singleton {
        com.melmeza.video_10_21.Services.NotificationHelper(instance())
    }
    bind<com.melmeza.video_10_21.Utils.PermissionUtil>() with singleton {
        com.melmeza.video_10_21.Utils.PermissionUtil(instance())
    }
    bind<com.melmeza.video_10_21.Utils.PictureInPictureUtil>() with singleton {
        com.melmeza.video_10_21.Utils.PictureInPictureUtil(instance(), instance())
    }
}

val localRecordingModule = DI.Module("localRecording") {
    // Uses the DAO of the singleton database, so every repository shares one Room instance.
    bind<LocalRecordingRepository>() with singleton { LocalRecordingRepository(instance<AppDatabase>().localRecordingDao()) }
    // One producer and one media handler for each RoomManager: finishing releases them.
    bind<AudioProducer>() with provider {
        // SupervisorJob keeps one failed child coroutine from cancelling the others in this scope.
        AudioProducer(instance(), instance(), externalScope = CoroutineScope(SupervisorJob() + Dispatchers.IO))
    }
    bind<MediaHandler>() with provider {
        MediaHandler(instance(), instance(), CoroutineScope(SupervisorJob() + Dispatchers.Default))
    }

    // HD settings and the local-recording workers
    bind<com.melmeza.video_10_21.Services.SDK.MultiPartUploader>() with singleton {
        com.melmeza.video_10_21.Services.SDK.AmplifyMultiPartUploader()
    }
}

val recordingSessionModule = DI.Module("recordingSession") {
    bind<RecordingSessionRepository>() with singleton {
        // Both DAOs come from the same singleton database.
        instance<AppDatabase>().let { RecordingSessionRepository(it.recordingSessionDao(), it.twilioSidDao()) }
    }
    bind<RecordingSessionManager>() with singleton { RecordingSessionManager(instance(), instance()) }
}

val sdkModule = DI.Module("sdk") {
    bind<VideoClient>() with singleton { VideoClient(instance()) }
    // A new RoomManager for each lookup, each with its own Main-dispatcher scope and, through the
    // provider bindings, its own AudioProducer and MediaHandler.
    bind<RoomManager>() with provider {
        RoomManager(instance(), instance(), instance(), instance(), instance(), instance(), instance(),
            CoroutineScope(SupervisorJob() + Dispatchers.Main))
    }
    bind<ViewerConnection>() with provider { ViewerConnection(instance(), instance()) }
    bind<com.twilio.audioswitch.AudioSwitch>() with provider { com.twilio.audioswitch.AudioSwitch(instance()) }
}

val viewModelModule = DI.Module("viewModel") {
    // View models are providers, so each lookup builds a new one; keeping it across configuration
    // changes is left to the ViewModel store that asks for it.
    bind<MainViewModel>() with provider { MainViewModel(instance(), instance()) }
    bind<com.melmeza.video_10_21.Fragments.VideoViewing.ListenViewModel>() with provider {
        com.melmeza.video_10_21.Fragments.VideoViewing.ListenViewModel(instance(), instance(), instance(), instance(), instance(),
            instance(), instance(), instance())
    }
    bind<com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitViewModel>() with provider {
        com.melmeza.video_10_21.Fragments.VideoBroadcasting.TransmitViewModel(instance(), instance(), instance(), instance(), instance(), instance(), instance())
    }

    // The older go-live and listen screens
    bind<com.melmeza.video_10_21.Activities.VideoBroadcasting.TransmitViewModel>() with provider {
        com.melmeza.video_10_21.Activities.VideoBroadcasting.TransmitViewModel(instance(), instance(), instance(), instance(), instance(), instance())
    }
    bind<com.melmeza.video_10_21.Activities.VideoViewing.ListenViewModel>() with provider {
        com.melmeza.video_10_21.Activities.VideoViewing.ListenViewModel(instance(), instance())
    }

    // HD settings and the settings screen
    bind<com.melmeza.video_10_21.Fragments.Settings.SettingsViewModel>() with provider {
        com.melmeza.video_10_21.Fragments.Settings.SettingsViewModel(instance(), instance(), instance(), instance())
    }
    bind<com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingSettingsViewModel>() with provider {
        com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingSettingsViewModel(instance())
    }
    bind<com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingPagingViewModel>() with provider {
        com.melmeza.video_10_21.Fragments.Settings.LocalRecording.LocalRecordingPagingViewModel(instance(), instance())
    }
}

/**
 * The tag for the API base binding; binding and lookup must use the same string, or resolving the
 * Retrofit fails with no String found.
 */
private const val API_BASE = "apiBase"
