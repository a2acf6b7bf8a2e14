/*
 * Holds the state and commands for the live broadcast screen, and the UI receives them as one-shot
 * effects through LiveData. Screen events enter through processInput, which drives the
 * RoomManager, the audio routing and the on-device MediaHandler, and then posts a
 * TransmitViewEffect. goLive first resolves a license, then requests a token from VideoService,
 * and then connects the room. The room events that come back decide whether local recording
 * starts, and they create and persist a recording-session id. When the broadcast ends, a
 * WorkManager job is queued to link that session id.
 */
package com.melmeza.video_10_21.Activities.VideoBroadcasting

import android.app.Application
import android.media.AudioManager
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.melmeza.video_10_21.BaseViewModel
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.Data.RecordingSession.RecordingSessionRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.VideoService
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Settings.RecordingSettings
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.Models.VideoBroadcasting.TransmitViewEffect
import com.melmeza.video_10_21.Models.VideoBroadcasting.TransmitViewEvent
import com.melmeza.video_10_21.Services.SDK.RoomEvent
import com.melmeza.video_10_21.Services.SDK.RoomManager
import com.melmeza.video_10_21.Services.VideoBroadcasting.RecordingSessionLinkWorker
import com.melmeza.video_10_21.Utils.ConnectionResponseError
import com.melmeza.video_10_21.Utils.LocalRecording.AudioProducer
import com.melmeza.video_10_21.Utils.LocalRecording.MediaHandler
import com.melmeza.video_10_21.Utils.LocalRecording.MediaHandler.LocalRecordingState
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.RequestError
import com.melmeza.video_10_21.Utils.UnknownError
import com.melmeza.video_10_21.Utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.parse.ParseUser
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.video.Room
import com.twilio.video.Video
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.x.closestDI

/**
 * Fields are initialized in declaration order, and several initializers run at construction.
 * Registering the audio device, starting the AudioSwitch and launching the recording-state and
 * preference listeners all happen here, so a field can only use fields declared above it.
 */
@Suppress("OPT_IN_USAGE")
class TransmitViewModel(
    private val app: Application,
    internal val videoService: VideoService,
    internal val userPreferencesRepository: UserPreferencesRepository,
    internal val roomManager: RoomManager,
    private val licenseRepository: LicenseRepository,
    private val recordingSessionRepository: RecordingSessionRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseViewModel<License>(app), DIAware {

    // UI state effect channel, should consume this for forwarding UI commands/messages
    private val _concealModeActive = MutableLiveData(false)
    /**
     * Becomes true only on OnConceal, and only when the license's conceal feature flag is on.
     * OnExitConcealMode sets it back to false.
     */
    val concealModeActive: LiveData<Boolean> = _concealModeActive
    override val di: DI by closestDI()
    private val _transmitViewEffect = MutableLiveData<TransmitViewEffect>()
    val transmitViewEffect: LiveData<TransmitViewEffect> = _transmitViewEffect

    // States
    private val license = licenseRepository
        .getUserLicense()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Shared by audioProducer and mediaHandler. The SupervisorJob means one failing child does not
     * cancel the other. It is cancelled only by a finishing Disconnect while no local recording is
     * in progress.
     */
    private var mediaScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Set from the user's answer to the local-recording prompt. It is read on RoomEvent.Connected
     * when the capture type is ASK.
     */
    private var localRecordingShouldCapture = false
    /**
     * Copied from the Connect event. With an existing, unexpired session, it makes
     * initializeRecordingSession reuse the session id instead of making a new one.
     */
    private var isRebroadcast = false
    /**
     * Lets exactly one OnPause skip the room pause after OnShare. That OnPause also resets the
     * flag.
     */
    private var showingShare = false
    private var inSettingsMenu = false
    /**
     * Computed on OnPause and handed to the UI on OnServiceConnected.
     */
    private var wasConnectedBeforePause = false
    /**
     * Once a Disconnect has come from onDestroy, the audio switch is stopped, so a later
     * RoomEvent.Disconnected must not call deactivate or reset the audio.
     */
    private var disconnectedFromOnDestroy = false

    // Audio
    private val audioManager = app.getSystemService(AudioManager::class.java)!!
    /**
     * Devices are preferred in list order: Bluetooth headset, then wired headset, then
     * speakerphone. Although lazy, it is first touched during construction, when
     * mediaHandlerStateJob calls start.
     */
    private val audioSwitch by lazy {
        AudioSwitch(
            app.applicationContext,
            preferredDeviceList = listOf(
                AudioDevice.BluetoothHeadset::class.java,
                AudioDevice.WiredHeadset::class.java,
                AudioDevice.Speakerphone::class.java
            )
        )
    }
    /**
     * Passed to audioSwitch.start. It ignores every device-list update.
     */
    private val audioSwitchStateListener = { _: List<AudioDevice>, _: AudioDevice? ->
    }


    /**
     * Registered as the Video SDK's audio device as soon as it exists. goLive registers it again
     * before each connect. Platforms that throw UnsupportedOperationException are logged and
     * construction continues.
     */
    private val audioProducer = AudioProducer(app, userPreferencesRepository, externalScope = mediaScope).also {
        try {
            Video.setAudioDevice(it)
        } catch (e: UnsupportedOperationException) {
            RemoteLogger.logWarning("Could not set audio device")
        }
    }

    // Local Recording handler
    private val mediaHandler = MediaHandler(
        app,
        userPreferencesRepository,
        mediaScope
    ).apply { audioSource = audioProducer.microphoneData }

    // Job for listening to the media handler's recording state.
    private val mediaHandlerStateJob = audioSwitch.start(audioSwitchStateListener).run {
        listenForRecordingState()
    }

    /**
     * Read again on each access, so the objectId and sessionToken in goLive come from the current
     * Parse user at that moment.
     */
    val user: ParseUser get() = ParseUser.getCurrentUser()

    /**
     * Routes microphone preference changes through processInput, so they share the UI's mute path.
     * The current value fires once at start. Both audio events do nothing while license is still
     * null.
     */
    private val microphoneActiveFlow = userPreferencesRepository.microphoneActive
        .distinctUntilChanged()
        .onEach { isMicrophoneActive ->
            if (isMicrophoneActive) {
                processInput(TransmitViewEvent.EnableLocalAudio)
            } else {
                processInput(TransmitViewEvent.DisableLocalAudio)
            }
        }.launchIn(viewModelScope)


    /**
     * Only the Started state counts as recording. Any other state, including Finished, counts as
     * not recording.
     */
    private fun isLocalRecordingInProgress() =
        mediaHandler.state.value == LocalRecordingState.Started

    /**
     * drop(1) skips the stored value emitted at collection start, so only real format changes
     * react. A change restarts the room manager with onPause and onResume, but only while it is
     * not connected and nothing records locally.
     */
    private val videoFormatFlow = userPreferencesRepository
        .videoFormatPreferences
        .distinctUntilChanged()
        .drop(1)
        .onEach { _ ->
            if (roomManager.isConnected.not() && !isLocalRecordingInProgress()) {
               roomManager.onPause()
               roomManager.onResume()
            }
        }.launchIn(viewModelScope)

    /**
     * Watches the media handler's state for the whole life of the ViewModel. Only Finished
     * triggers work, and every other state is only logged.
     */
    private fun listenForRecordingState() = mediaHandler
        .state
        .onEach { state ->
            RemoteLogger.logDebug("Local recording state $state")
            when (state) {
                is LocalRecordingState.Finished -> {
                    // Tells the UI whether the broadcast is still connected and whether the
                    // recording stopped because storage ran low.
                    _transmitViewEffect.value = TransmitViewEffect.LocalRecordingComplete(
                        roomManager.isConnected,
                        state.endedFromLowStorage
                    )

                    // Local recording can finish after the format preference changed. In that case
                    // the room manager is restarted, so it picks up the stored format it skipped
                    // while recording.
                    val videoFormat = userPreferencesRepository.videoFormatPreferences.first()
                    if (videoFormat != roomManager.currentVideoFormat()) {
                        roomManager.onPause()
                        roomManager.onResume()
                    }
                    // Clears the flag so the next Connect asks about local recording again when
                    // the capture type is ASK.
                    shownLocalRecordingAskDialog = false
                }
                else -> {}
            }
        }.onCompletion { cause ->
            RemoteLogger.logDebug("Local recording state listener completed: $cause")
        }.launchIn(viewModelScope)

    /**
     * Single entry point for screen events. Each branch updates the private flags, calls the room,
     * audio or media objects, and then sets or posts a TransmitViewEffect for the UI.
     */
    fun processInput(transmitViewEvent: TransmitViewEvent) {
        RemoteLogger.logDebug(transmitViewEvent.toString())
        when (transmitViewEvent) {
            is TransmitViewEvent.Connect -> {
                // Audio routing is activated before the license check. Every failure path in
                // goLive, and Disconnected or ConnectFailure room events, call deactivate on it
                // again.
                audioSwitch.activate()
                determineInitialAudio()
                viewModelScope.launch {
                    isRebroadcast = transmitViewEvent.isRebroadcast
                    // Asks first only when all three hold: the license belongs to an enterprise
                    // user with on-device recording enabled, the capture type is ASK, and the
                    // prompt was not yet answered. Otherwise the broadcast starts at once. The
                    // answer arrives as OnLocalRecordingAskPromptResponse, which then calls
                    // goLive.
                    if (
                        license
                            .value
                            ?.takeIf { it.isEnterpriseUser }
                            ?.onDeviceRecordingIsEnabled() == true &&
                        userPreferencesRepository
                            .localRecordingCaptureType
                            .firstOrNull() == LocalRecordingCaptureType.ASK &&
                        !shownLocalRecordingAskDialog
                    ) {
                        _transmitViewEffect.value = TransmitViewEffect.ShowLocalRecordingDialog
                    } else {
                        goLive()
                    }
                }
            }

            is TransmitViewEvent.Disconnect -> {
                // Disconnects the room before dealing with local media. A recording still in
                // progress is closed through mediaHandler.close and is not cut off.
                roomManager.disconnect(transmitViewEvent.shouldReleaseTracks, transmitViewEvent.isFinishing)
                if (transmitViewEvent.disconnectedFromOnDestroy) {
                    disconnectedFromOnDestroy = true
                    audioSwitch.stop()
                }
                // Finishing while recording leaves the media scope alive so close can complete.
                // Only finishing while not recording releases the handler and cancels mediaScope,
                // which also stops audioProducer's work there.
                if (isLocalRecordingInProgress()) {
                    mediaHandler.close(transmitViewEvent.isFinishing)
                } else if (transmitViewEvent.isFinishing) {
                    mediaHandler.release()
                    mediaScope.cancel()
                    RemoteLogger.logDebug("cancelled media scope")
                }
                // Queues the link job for the current session, if there is one, and clears it. A
                // later Connect therefore starts a fresh session.
                linkRecordingSession()
                // postValue is used here, so the capture status reaches observers on the main
                // thread after this event returns.
                _transmitViewEffect.postValue(
                    TransmitViewEffect.CaptureStatus(
                        isCapturingOnDevice = false,
                        broadcastException = false
                    )
                )
            }

            TransmitViewEvent.SwitchCamera -> {
                roomManager.switchCamera()
            }

            TransmitViewEvent.DisableLocalAudio -> {
                // Ignored until the license has loaded. The SDK track and the system microphone
                // are muted together, so both stay in step.
                license.value?.let { license ->
                    roomManager.disableLocalAudio()
                    audioManager.isMicrophoneMute = true
                    RemoteLogger.logEnhanced(license, "Audio track set to inactive")
                    _transmitViewEffect.value = TransmitViewEffect.AudioChanged(
                        isMuted = true
                    )
                }
            }

            TransmitViewEvent.EnableLocalAudio -> {
                license.value?.let { license ->
                    roomManager.enableLocalAudio()
                    audioManager.isMicrophoneMute = false
                    RemoteLogger.logEnhanced(license, "Audio track set to active")
                    _transmitViewEffect.value = TransmitViewEffect.AudioChanged(
                        isMuted = false
                    )
                }
            }

            TransmitViewEvent.OnPause -> {
                // Sharing or recording locally keeps the room alive through a pause. After a
                // share, showingShare is reset, so only the first pause is skipped.
                if (showingShare || isLocalRecordingInProgress()) {
                    // Don't end connection on pause if showing share or recording locally
                    showingShare = false
                } else {
                    roomManager.onPause()
                }

                // Read after the pause step above, and forced to false while the settings menu is
                // open.
                wasConnectedBeforePause = roomManager.isConnected && !inSettingsMenu
                val isConcealModeEnabled =
                    license.value?.concealModeFeatureFlagIsEnabled() ?: false


                _transmitViewEffect.value = TransmitViewEffect.StopStream(
                    inSettingsMenu = inSettingsMenu,
                    concealModeFeatureFlagIsEnabled = isConcealModeEnabled
                )
            }

            TransmitViewEvent.OnResume -> {
                // With camera and microphone permission granted, this also restarts microphone
                // capture and resumes the room.
                checkPermissions()
                _transmitViewEffect.value =
                    TransmitViewEffect.RoomConnectionStatus(
                        roomManager.room?.state ?: Room.State.DISCONNECTED)
            }

            TransmitViewEvent.OnBackPressed -> {
                // Leaves directly only when nothing is live and nothing records. Otherwise the
                // user must confirm stopping first.
                _transmitViewEffect.value =
                    if (roomManager.isDisconnected && !isLocalRecordingInProgress()) {
                        TransmitViewEffect.Finish
                    } else {
                        TransmitViewEffect.ShowStopStreamingDialog(true)
                    }
            }

            TransmitViewEvent.OnConceal -> {
                val enabled = license.value?.concealModeFeatureFlagIsEnabled() ?: false
                if (enabled) {
                    _concealModeActive.value = true
                }
                _transmitViewEffect.value = TransmitViewEffect.ShowConceal(enabled)
            }

            TransmitViewEvent.OnExitConcealMode -> {
                _concealModeActive.value = false
                // The dialog is shown only when the broadcast is not connected, not reconnecting
                // and not recording locally.
                val showDialog = !(
                    roomManager.isConnected ||
                        isLocalRecordingInProgress() ||
                        roomManager.isReconnecting
                    )
                _transmitViewEffect.value = TransmitViewEffect.ExitConceal(showDialog)
            }

            TransmitViewEvent.OnHamburger -> {
                // The license may still be null here. inSettingsMenu stays true until
                // OnSettingsResult clears it.
                _transmitViewEffect.value = TransmitViewEffect.SettingsMenu(license.value)
                inSettingsMenu = true
            }

            TransmitViewEvent.OnServiceConnected -> {
                // Stays null, not false, while no license has loaded, so the UI can tell "unknown"
                // apart from "disabled".
                val enabled = license.value?.concealModeFeatureFlagIsEnabled() ?: null
                _transmitViewEffect.value =
                    TransmitViewEffect.OnServiceConnectedSetup(
                        concealModeFeatureFlagIsEnabled = enabled,
                        wasConnectedBeforePause = wasConnectedBeforePause
                    )
            }

            TransmitViewEvent.OnSettingsResult -> {
                inSettingsMenu = false
                // Asks the UI to reconnect after settings only if something was live, whether a
                // room connection or a local recording.
                val reconnect = roomManager.isConnected || isLocalRecordingInProgress()
                _transmitViewEffect.value = TransmitViewEffect.SettingsResultAction(reconnect)
            }

            is TransmitViewEvent.OnShare -> {
                showingShare = true
                _transmitViewEffect.value = TransmitViewEffect.ShareAction(license = license.value)
            }

            is TransmitViewEvent.OnNewIntent -> {
                // The key only leads to streaming while the room is connected.
                val sonim = transmitViewEvent.wasSonimKeyPressed &&
                    roomManager.isConnected
                _transmitViewEffect.value = TransmitViewEffect.SonimKeyPressedEffect(
                    shouldStream = sonim
                )
            }

            is TransmitViewEvent.OnForegroundServiceNotificationRequest -> {
                val isConncealModeEnabled = license.value?.concealModeFeatureFlagIsEnabled() ?: null
                _transmitViewEffect.value = TransmitViewEffect.ForegroundServiceNotification(
                    foreground = transmitViewEvent.isForeground,
                    concealModeFeatureFlagIsEnabled = isConncealModeEnabled
                )
            }
            is TransmitViewEvent.OnLocalRecordingAskPromptResponse -> {
                // Marking the prompt as answered keeps Connect from asking again until a recording
                // finishes.
                shownLocalRecordingAskDialog = true
                localRecordingShouldCapture = transmitViewEvent.shouldCapture
                goLive()
            }
            is TransmitViewEvent.OnDeclineToRebroadcast -> {
                linkRecordingSession()
            }
        }
    }

    /**
     * Session id of the current broadcast. It is null between a link and the next
     * RoomEvent.Connected.
     */
    private var recordingSession: String? = null
    /**
     * Wall-clock milliseconds after which a rebroadcast must start a new session. -1 means no
     * expiry is pending.
     */
    private var expireSessionTime: Long = -1L
    private var shownLocalRecordingAskDialog = false

    /**
     * The unique work name is the session id and the policy is KEEP, so a second link for the same
     * id while the first is still pending is dropped. The fields are cleared whether or not a
     * session existed.
     */
    private fun linkRecordingSession() {
        recordingSession?.let {
            WorkManager.getInstance(
                app.applicationContext
            ).beginUniqueWork(
                it,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<RecordingSessionLinkWorker>().setInputData(
                    workDataOf("recording_session_id" to recordingSession)
                ).build()
            ).enqueue()
        }
        recordingSession = null
        expireSessionTime = -1L
    }

    private fun checkPermissions() {
        // Each resume re-checks permissions, so access granted or revoked while paused takes
        // effect at once.
        if (Utils.checkPermissionForCameraAndMicrophone(app)) {
            audioProducer.startRecording()
            roomManager.onResume()
            _transmitViewEffect.value = TransmitViewEffect.PermissionsGranted
        } else {
            _transmitViewEffect.value = TransmitViewEffect.PermissionsDenied
        }
    }

    /**
     * A value of Some carries the error for the UI. It is set only from goLive's failure paths.
     */
    val goLiveError: LiveData<Option<RequestError>> get() = _goLiveError

    // Internal live data of optional request error
    private val _goLiveError: MutableLiveData<Option<RequestError>> = MutableLiveData()

    /**
     * Runs on defaultDispatcher, so postValue is needed to publish the result into _response, the
     * value goLive reads.
     */
    fun fetchLicense() {
        viewModelScope.launch(defaultDispatcher) {
            _response.postValue(licenseRepository.fetchLicense())
        }
    }

    /**
     * Process the go live request, on success it will connect to the room manager.
     * On error it will process the error.
     */
    private fun goLive(): Job {
        return viewModelScope.launch {
            // Codec preferences are read from the stored settings and go into the token request.
            val codecPreferences = RecordingSettings(app).getCodecPreferencesForApi()
            // The license comes from the last fetchLicense result, not from the license flow. When
            // it is missing or null, a fetch is started and this attempt ends, and a later Connect
            // must call goLive again.
            val license = when (val l = response.value) {
                is Some -> l.t ?: run {
                    fetchLicense()
                    return@launch
                }
                else -> {
                    fetchLicense()
                    return@launch
                }
            }
            val userId = user.objectId

            with(license) {
                val formattedChannelNumber = license.formattedChannelNumber
                val request = FetchToken(formattedChannelNumber, userId, codecPreferences)
                RemoteLogger.logEnhanced(license, "Go live is being attempted")
                // The network call runs on defaultDispatcher. Its result comes back to the
                // main-dispatcher coroutine, so the LiveData writes below use value.
                val response = withContext(defaultDispatcher) {
                    videoService.goLive(user.sessionToken, userId, request)
                }
                // A successful call whose body is null or fails responseIsValid becomes a Left
                // ConnectionResponseError, so both kinds of failure go through the same error
                // branch.
                val goLiveResponse = when (response) {
                    is Either.Right -> {
                        response.b?.takeIf { it.responseIsValid() }?.let {
                            Either.Right(response.b)
                        } ?: Either.Left(
                            ConnectionResponseError(
                                response.b?.getError()
                            )
                        )
                    }
                    else -> response
                }

                goLiveResponse.fold(
                    {
                        // Each failure releases audio routing and restores the preferred mute
                        // state before reporting, the same as the room's Disconnected and
                        // ConnectFailure paths.
                        audioSwitch.deactivate()
                        determineInitialAudio()
                        val optionalError = it.toOption()
                        when (optionalError) {
                            is Some -> {
                                RemoteLogger.logError(optionalError.t.developerMessage.toString())
                            }
                            is None -> {}
                        }
                        _goLiveError.value = optionalError
                    },
                    {
                            try {
                                val videoConnectionResponse = it
                                if (videoConnectionResponse != null) {
                                    try {
                                        // Registers the producer again right before connecting, so
                                        // the room uses this ViewModel's audio source.
                                        Video.setAudioDevice(audioProducer)
                                    }catch (e: UnsupportedOperationException) {
                                        RemoteLogger.logWarning("Could not set audio device")
                                    }
                                    roomManager.connect(
                                        videoConnectionResponse.token,
                                        videoConnectionResponse.channelName,
                                        statsLoggingOn = enhancedLoggingIsEnabled(),
                                        userId = userId
                                    )
                                } else {
                                    // A successful response without a body is reported as an
                                    // UnknownError, with the same audio reset as the other
                                    // failures.
                                    val error = UnknownError("VideoConnectionResponse was null")
                                    RemoteLogger.logError(error.developerMessage.toString())
                                    audioSwitch.deactivate()
                                    determineInitialAudio()
                                    _goLiveError.value = error.toOption()
                                }
                            } catch (e: IllegalStateException) {
                                audioSwitch.deactivate()
                                determineInitialAudio()

                                // An IllegalStateException with no message only triggers a license
                                // re-fetch. One with a message is logged, shown to the user and
                                // sent to analytics.
                                when (val msg = e.message) {
                                    null -> fetchLicense()
                                    else -> {
                                        RemoteLogger.logError(e.message.toString())
                                        RemoteLogger.logEnhanced(license, msg)
                                        _goLiveError.value = UnknownError(msg).toOption()

                                        bundleOf("Caused" to e.localizedMessage).also {
                                            FirebaseAnalytics.getInstance(app)
                                                .logEvent("ILLEGAL_STATE_EX", it)
                                        }
                                    }
                                }
                            }
                    }
                )
            }
        }
    }

    /**
     * The preference setters below each launch a write in viewModelScope and return its Job. Any
     * effect on the screen then comes from the repository flows.
     */
    fun disableSonimBroadcastReceiver() = viewModelScope.launch {
        userPreferencesRepository.updateSonimEnabled(false)
    }

    fun enableSonimBroadcastReceiver() = viewModelScope.launch {
        userPreferencesRepository.updateSonimEnabled(true)
    }

    fun updateIsMicrophoneEnabled(microphoneActive: Boolean) = viewModelScope.launch {
        userPreferencesRepository.updateMicrophoneActive(microphoneActive)
    }

    fun updateShouldShowShareChannelTooltip(shouldShow: Boolean) = viewModelScope.launch {
        userPreferencesRepository.updateShouldShowShareChannelReveal(shouldShow)
    }
    fun updateShouldShowChannelTooltip(shouldShow: Boolean) = viewModelScope.launch {
        userPreferencesRepository.updateShouldShowChannelReveal(shouldShow)
    }
    fun updateShouldShowToolReveal(shouldShow: Boolean) = viewModelScope.launch {
        userPreferencesRepository.updateShouldShowToolReveal(shouldShow)
    }

    /**
     * These are the repository's own flows, exposed without change for the UI to collect.
     */
    val shouldShowChannelTooltip = userPreferencesRepository.shouldShowChannelToolReveal
    val shouldShowShareChannelTooltip = userPreferencesRepository.shouldShowChannelShareToolReveal
    val shouldShowConcealTooltip = userPreferencesRepository.shouldShowToolReveal


    /**
     * Guards against starting the media handler a second time while a recording is already
     * running.
     */
    private fun encodeVideoAndAudio() {
        if (isLocalRecordingInProgress().not()) {
            mediaHandler.start()
        }
    }

    // Process the room events from the room manager. Here is where the ui state is changed depending
    // on the event.

    val roomEvents = roomManager.roomEvents.onEach { event ->
        when (event) {
            is RoomEvent.Connected, is RoomEvent.Reconnecting -> {
                // This handler runs only while the roomEvents LiveData has an active observer. The
                // capture type is read again on each connect or reconnect.
                val localRecordingCaptureType = userPreferencesRepository.localRecordingCaptureType.firstOrNull()

                // Local capture needs an enterprise license with on-device recording. With low
                // storage, a warning replaces any start. For example, ALWAYS starts on Connected,
                // ASK starts on Connected only if the user said yes, and LOST_SERVICE starts only
                // on Reconnecting.
                if (license
                    .value
                    ?.takeIf { it.isEnterpriseUser }
                    ?.onDeviceRecordingIsEnabled() == true) {
                    if (Utils.isLowStorage()) {
                        _transmitViewEffect.value =
                            TransmitViewEffect.ShowLocalRecordingStorageThresholdTooLow
                    } else {
                        // Check if local capture type is always, or was requested to
                        if (event is RoomEvent.Connected &&
                            localRecordingCaptureType == LocalRecordingCaptureType.ALWAYS
                        ) {
                            encodeVideoAndAudio()
                        } else if (event is RoomEvent.Connected &&
                            localRecordingCaptureType == LocalRecordingCaptureType.ASK &&
                            localRecordingShouldCapture
                        ) {
                            encodeVideoAndAudio()
                        } else if (
                            event is RoomEvent.Reconnecting &&
                            localRecordingCaptureType == LocalRecordingCaptureType.LOST_SERVICE
                        ) {
                            encodeVideoAndAudio()
                        }
                    }
                }
                if (event is RoomEvent.Connected) {
                    // Only a full connect creates or reuses a recording session. Reconnecting
                    // keeps the current one.
                    initializeRecordingSession(event.room)
                }
            }

            is RoomEvent.LocalParticipantEvent.VideoTrackUpdated -> {
                // Each local video track update adds the media handler as a sink, so the recorder
                // receives frames from the new track.
                roomManager.addSink(mediaHandler)
            }

            is RoomEvent.Disconnected -> {
                if (disconnectedFromOnDestroy.not()) {
                     audioSwitch.deactivate()
                    determineInitialAudio()
                }

                _transmitViewEffect.value =
                    TransmitViewEffect.CaptureStatus(
                        isCapturingOnDevice = isLocalRecordingInProgress(),
                        broadcastException = event.twilioException != null
                    )

                // A drop caused by an error, with no local recording, starts a 10-minute window,
                // which is 600000 ms after now. A rebroadcast within that window keeps the same
                // session id, and later ones start a new one.
                if (event.twilioException != null && isLocalRecordingInProgress().not()) {
                    expireSessionTime = System.currentTimeMillis() + TimeUnit.MILLISECONDS
                        .convert(10, TimeUnit.MINUTES)
                }
                // While a recording continues after the drop, the prompt counts as answered, so
                // reconnecting does not ask again.
                shownLocalRecordingAskDialog = isLocalRecordingInProgress()

                viewModelScope.launch {
                    RemoteLogger.logDebug("Room disconnected")
                }
            }
            is RoomEvent.ConnectFailure -> {
                // A failed connect starts the 10-minute window only if none is already running, so
                // repeated failures do not push the deadline back.
                if (expireSessionTime == -1L) {
                    if (isLocalRecordingInProgress().not()) {
                        expireSessionTime = System.currentTimeMillis() + TimeUnit.MILLISECONDS
                            .convert(10, TimeUnit.MINUTES)
                    }
                }
                 audioSwitch.deactivate()
                determineInitialAudio()
            }
            else ->
                Unit
        }
    }.asLiveData(viewModelScope.coroutineContext)


    /**
     * Sets the room track and the system microphone mute together. For example, preference on
     * gives unmuted, preference off with the mute flag gives muted, and preference off without the
     * flag gives unmuted. Only the muted case reports AudioChanged(true).
     */
    fun determineInitialAudio() {
        viewModelScope.launch {
            val isMicrophoneEnabled = userPreferencesRepository.microphoneActive.first()
            val isMuteFeatureFlagEnabled = license.value?.muteFeatureFlagIsEnabled() ?: false

            when {
                isMicrophoneEnabled -> {
                    roomManager.enableLocalAudio()
                    audioManager.isMicrophoneMute = false
                }

                isMuteFeatureFlagEnabled -> {
                    roomManager.disableLocalAudio()
                    audioManager.isMicrophoneMute = true
                }

                else -> {
                    roomManager.enableLocalAudio()
                    audioManager.isMicrophoneMute = false
                }
            }

            _transmitViewEffect.value = TransmitViewEffect.AudioChanged(
                !isMicrophoneEnabled && isMuteFeatureFlagEnabled
            )
        }
    }

    /**
     * Reuses the existing id only for a rebroadcast whose session exists and has not expired.
     * Example: with isRebroadcast true, a session "A" and expiry already passed, "A" is linked
     * first, then a new UUID replaces it. Without isRebroadcast, every connect gets a new UUID.
     */
    private fun initializeRecordingSession(room: Room) {
        val sessionIsExpired = expireSessionTime != -1L &&
            (System.currentTimeMillis() > expireSessionTime)
        if (recordingSession == null || !isRebroadcast || sessionIsExpired) {
            if (isRebroadcast && sessionIsExpired) {
                linkRecordingSession()
            }
            recordingSession = UUID.randomUUID().toString()
        }
        recordingSession?.let {
            viewModelScope.launch(defaultDispatcher) {
                val recordingSessionToAdd = RecordingSession(it)
                val participant = room.localParticipant?.sid
                val roomId = room.sid
                recordingSessionRepository.addRecordingSession(
                    recordingSession = recordingSessionToAdd,
                    participant,
                    roomId
                )
                // The room manager's session, which its recording workers carry, is set only
                // after the session is persisted, on the background dispatcher.
                roomManager.session = it
            }
        }
    }
}
