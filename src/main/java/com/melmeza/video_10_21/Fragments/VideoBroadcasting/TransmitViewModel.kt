/*
 * Runs the broadcasting screen. View events come in through processInput and become RoomManager
 * calls. RoomManager's event stream is folded into one TransmitUiData StateFlow, whose one-shot
 * uiEvent the view clears with handledUiEvent. Going live goes license check, then an optional
 * local-recording prompt, then a token request to videoRepository, then roomManager.connect, and
 * the outcome comes back later as a RoomEvent. Mutable flags such as showingShare,
 * wasConnectedBeforePause and sonimTriggered carry state across lifecycle callbacks, and
 * microphone preference changes are turned into local audio enable or disable calls.
 */
package com.melmeza.video_10_21.Fragments.VideoBroadcasting

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import arrow.core.Option
import arrow.core.flatMap
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Data.LocalRecordingCaptureType
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.Licenses.License
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForApi
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.Analytics
import com.melmeza.video_10_21.Services.SDK.CameraCapturerCompat
import com.melmeza.video_10_21.Services.SDK.RoomConnection
import com.melmeza.video_10_21.Services.SDK.RoomEvent
import com.melmeza.video_10_21.Services.SDK.RoomManager
import com.melmeza.video_10_21.Services.SDK.RoomState
import com.melmeza.video_10_21.Utils.CancellationError
import com.melmeza.video_10_21.Utils.ConnectionResponseError
import com.melmeza.video_10_21.Utils.PermissionUtil
import com.melmeza.video_10_21.Utils.RemoteLogger
import com.melmeza.video_10_21.Utils.UnknownError
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.effectLeft
import com.parse.ParseUser
import com.twilio.audioswitch.AudioSwitch
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Construction starts work at once: init subscribes to the microphone preference and to room
 * events, so both are observed before the view sends its first event.
 */
class TransmitViewModel(
    private val videoRepository: VideoRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val roomManager: RoomManager,
    private val licenseRepository: LicenseRepository,
    private val analytics: Analytics,
    private val audioSwitch: AudioSwitch,
    private val permissionUtil: PermissionUtil
) : ViewModel() {

    /**
     * Every handler changes UI state through update, so coroutines running at the same time merge
     * copies instead of overwriting each other. uiEvent is a single slot: a newer event replaces
     * one the view has not yet handled.
     */
    private val _uiData = MutableStateFlow(TransmitUiData())
    val uiData = _uiData.asStateFlow()

    /**
     * Read on every access, so goLive uses whichever ParseUser is current when it runs.
     */
    private val user: ParseUser
        get() = ParseUser.getCurrentUser()

    /**
     * Collected eagerly with null as the starting value, so reads of .value can see null before
     * the repository's first emission. autoConnectForSonim waits for a non-null value, while
     * goLive falls back to fetchLicense.
     */
    private val license: StateFlow<License?> = licenseRepository.getUserLicense()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Cancelled in onCleared before roomManager.onCleared, so no room event is handled during
     * teardown.
     */
    internal var roomManagerJob: Job? = null

    /**
     * The running token request and connect. onPause counts an active job as being live and
     * cancels it.
     */
    private var goLiveJob: Job? = null

    /**
     * Set by onNewIntent and used up by the next autoConnectForSonim, which runs only after a
     * resume where the permissions are granted.
     */
    private var sonimTriggered = false

    /**
     * Read once with first() when a room connects, to seed shouldShowShareTooltip.
     */
    private val shouldShowShareChannelTooltip = userPreferencesRepository.shouldShowChannelShareToolReveal

    /**
     * Exposed to the view directly and written back through updateShouldShowToolReveal.
     */
    val shouldShowConcealTooltip = userPreferencesRepository.shouldShowToolReveal

    /**
     * Written by onPause and read and reset by onServiceConnected, which uses it to go live again
     * after a pause interrupted a stream.
     */
    private var wasConnectedBeforePause: Boolean = false

    /**
     * While true, onPause neither stops the stream nor pauses the room manager.
     */
    private var showingShare = false

    /**
     * Stops onConnect from asking twice. It is reset only when a local recording stops.
     */
    private var shownLocalRecordingAskDialog = false

    private var shownMuteChoiceDialog = false

    /**
     * The user's answer to the ask prompt. It is read on Connected when the capture type is ASK.
     */
    private var localRecordingShouldCapture = false

    init {
        subscribeToMicrophonePreferenceChangeEvents()
        subscribeToRoomEvents()
    }

    /**
     * Runs inside the roomManagerJob collector, so events are handled one at a time in arrival
     * order. It is suspend because some branches read preference flows with first(), and a slow
     * read delays the next event.
     */
    internal suspend fun observeRoomEvents(roomEvent: RoomEvent) {
        when (roomEvent) {
            RoomEvent.Connecting -> {
                _uiData.update { state ->
                    state.copy(statusMessageRes = R.string.transmit_status_connecting)
                }
            }
            is RoomEvent.Connected -> {
                // The participant count is the room's current remote participant size, so two
                // viewers gives 2. Setting ForegroundNotification hands the view a one-shot event.
                _uiData.update { state ->
                    state.copy(
                        isLoading = false,
                        roomState = RoomState(
                            roomConnection = RoomConnection.Connected,
                            participantCount = roomEvent.room.remoteParticipants.size
                        ),
                        statusMessageRes = R.string.transmit_status_connected,
                        uiEvent = TransmitUiEvent.ForegroundNotification,
                        shouldShowShareTooltip = shouldShowShareChannelTooltip.first()
                    )
                }
                // Local recording starts on connect when the license allows on-device recording
                // and either the capture type is ALWAYS, or it is ASK and the user answered yes.
                // ASK with a no answer records nothing, and LOST_SERVICE waits for Reconnecting.
                val captureType = userPreferencesRepository.localRecordingCaptureType.firstOrNull()
                if (license.value?.canRecordOnDevice() == true &&
                    (captureType == LocalRecordingCaptureType.ALWAYS ||
                    (captureType == LocalRecordingCaptureType.ASK &&
                        localRecordingShouldCapture))
                ) {
                    beginLocalRecording()
                }
                // Launched as its own job and not awaited, so the mute check below does not wait
                // for the preference write.
                enableSonimBroadcastReceiver()
                // Connected while the microphone preference is off: ask the user to confirm muting
                if (!userPreferencesRepository.microphoneActive.first()) {
                    _uiData.update { state ->
                        state.copy(
                            uiEvent = TransmitUiEvent.MuteConfirmation
                        )
                    }
                }
            }
            is RoomEvent.ConnectFailure -> {
                // Returns the screen to Lobby with zero participants and shows the default
                // broadcast error.
                _uiData.update { state ->
                    state.copy(
                        isLoading = false,
                        roomState = RoomState(
                            roomConnection = RoomConnection.Lobby,
                            participantCount = 0
                        ),
                        statusMessageRes = R.string.transmit_status_connect_failure,
                        uiEvent = TransmitUiEvent.BroadcastError()
                    )
                }
                // Releases the audio routing that onConnect or the sonim path activated before the
                // attempt.
                audioSwitch.deactivate()
                shownMuteChoiceDialog = false
            }
            is RoomEvent.Reconnecting -> {
                _uiData.update { state ->
                    state.copy(
                        statusMessageRes = R.string.transmit_status_reconnecting
                    )
                }
                // With LOST_SERVICE, recording on the device begins only when the connection
                // drops, as a local copy while the service is gone.
                val captureType = userPreferencesRepository.localRecordingCaptureType.firstOrNull()
                if (license.value?.canRecordOnDevice() == true &&
                    captureType == LocalRecordingCaptureType.LOST_SERVICE
                ) beginLocalRecording()
            }
            is RoomEvent.Reconnected -> {
                _uiData.update { state ->
                    state.copy(
                        statusMessageRes = R.string.transmit_status_reconnected
                    )
                }
            }
            is RoomEvent.Disconnected -> {
                // The existing uiEvent is kept unless the disconnect carried an exception, so a
                // normal disconnect does not overwrite a pending event such as PauseStream.
                audioSwitch.deactivate()
                _uiData.update { state ->
                    state.copy(
                        roomState = RoomState(
                            roomConnection = RoomConnection.Lobby,
                            participantCount = 0
                        ),
                        statusMessageRes = R.string.transmit_status_disconnected,
                        uiEvent = if (roomEvent.twilioException != null) TransmitUiEvent.DisconnectedFromBroadcastError else state.uiEvent
                    )
                }
                shownMuteChoiceDialog = false
            }
            is RoomEvent.RemoteParticipantEvent.ParticipantConnected -> {
                // The count is recomputed from the room, not incremented, so a repeated event
                // cannot push it off the real total.
                _uiData.update { state ->
                    state.copy(
                        roomState = state.roomState.copy(
                            participantCount = roomEvent.room.remoteParticipants.size
                        )
                    )
                }
            }
            is RoomEvent.RemoteParticipantEvent.ParticipantDisconnected -> {
                // Same recount as on connect, so the count falls with each participant that
                // leaves.
                _uiData.update { state ->
                    state.copy(
                        roomState = state.roomState.copy(
                            participantCount = roomEvent.room.remoteParticipants.size
                        )
                    )
                }
            }
            is RoomEvent.LocalParticipantEvent.VideoTrackUpdated -> {
                // A new local track from the room manager replaces the rendered track, and isFront
                // drives mirroring.
                _uiData.update { state ->
                    state.copy(
                        isMirrored = roomEvent.isFront,
                        videoTrack = roomEvent.videoTrack
                    )
                }
            }
            is RoomEvent.LocalParticipantEvent.NetworkQualityLevelChange -> {
                // Logged only once the license is loaded, because the logger takes the license.
                license.value?.let {
                    RemoteLogger.logEnhanced(
                        it,
                        "Network Quality Change: ${roomEvent.networkQualityLevel}"
                    )
                }
            }
            is RoomEvent.LocalRecordingStarted -> {
                // isRecording follows the room manager's events, not beginLocalRecording, so the
                // UI shows recording only once it has really started.
                _uiData.update { state ->
                    state.copy(isRecording = true)
                }
            }
            is RoomEvent.LocalRecordingStopped -> {
                _uiData.update { state ->
                    state.copy(isRecording = false)
                }
                // Clearing the flag lets the next onConnect ask about local recording again.
                shownLocalRecordingAskDialog = false
            }
            is RoomEvent.CameraEvent.CameraSwitched -> {
                // Only the front camera is mirrored, and switching to any other source clears
                // mirroring.
                _uiData.update { state ->
                    state.copy(
                        isMirrored = roomEvent.newCameraSource == CameraCapturerCompat.Source.FRONT_CAMERA
                    )
                }
            }
            is RoomEvent.CameraEvent.FirstFrameAvailable -> {
                // Set once the camera delivers its first frame.
                _uiData.update { state ->
                    state.copy(isCameraReady = true)
                }
            }
            else -> Unit
        }
    }

    /**
     * When storage is low this does nothing, with no UI change and no event.
     */
    private fun beginLocalRecording() {
        if (!Utils.isLowStorage()) roomManager.encodeVideoAndAudio()
    }

    private fun subscribeToMicrophonePreferenceChangeEvents() {
        // distinctUntilChanged stops a repeated value from toggling audio again. The first stored
        // value also reaches processInput at startup, where a still-null license makes the handler
        // return, and determineInitialAudio later sets the audio state.
        userPreferencesRepository.microphoneActive
            .distinctUntilChanged()
            .onEach { microphoneActive ->
                if (microphoneActive) {
                    processInput(TransmitViewEvent.EnableLocalAudio)
                } else {
                    processInput(TransmitViewEvent.DisableLocalAudio)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * The Job is kept so onCleared can stop collection before tearing down the room manager.
     */
    private fun subscribeToRoomEvents() {
        roomManager.roomEvents.let { roomEvents ->
            roomManagerJob = viewModelScope.launch {
                roomEvents.collect { observeRoomEvents(it) }
            }
        }
    }

    /**
     * Single entry point for view events. Each event is logged and sent to its handler, and
     * Disconnect passes its two flags straight to the room manager.
     */
    internal fun processInput(transmitViewEvent: TransmitViewEvent) {
        Timber.d(transmitViewEvent.toString())
        when (transmitViewEvent) {
            is TransmitViewEvent.Connect -> onConnect()
            is TransmitViewEvent.Disconnect -> roomManager.disconnect(
                shouldReleaseTracks = transmitViewEvent.shouldReleaseTracks,
                isFinishing = transmitViewEvent.isFinishing
            )
            TransmitViewEvent.DisableLocalAudio -> onDisableLocalAudio()
            TransmitViewEvent.EnableLocalAudio -> onEnableLocalAudio()
            TransmitViewEvent.SwitchCamera -> roomManager.switchCamera()
            TransmitViewEvent.OnPause -> onPause()
            TransmitViewEvent.OnResume -> onResume()
            TransmitViewEvent.OnBackPressed -> onBackPressed()
            TransmitViewEvent.OnConceal -> onConceal()
            TransmitViewEvent.OnExitConcealMode -> onExitConcealMode()
            TransmitViewEvent.OnHamburger -> onHamburger()
            TransmitViewEvent.OnServiceConnected -> onServiceConnected()
            is TransmitViewEvent.OnNewIntent -> onNewIntent(transmitViewEvent)
            is TransmitViewEvent.OnSettingsResult -> onSettingsResult(transmitViewEvent)
            is TransmitViewEvent.OnShare -> onShare()
            is TransmitViewEvent.OnLocalRecordingAskPromptResponse -> onLocalRecordingAskPromptResponse(transmitViewEvent)
            is TransmitViewEvent.OnDeclineToRebroadcast -> onDeclineToRebroadcast()
            is TransmitViewEvent.OnStopStreaming -> onStopStreaming()
            is TransmitViewEvent.OnShareDismissed -> onShareDismissed()
        }
    }

    /**
     * On API 31 and up the list has three entries. After filtering, only RECORD_AUDIO and CAMERA
     * must both be granted to resume.
     */
    private fun checkPermissions() {
        val requiredPermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA",
                "android.permission.BLUETOOTH_CONNECT"
            ) else listOf(
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA"
            )
        // Bluetooth is optional, so it does not block resuming
        val permissionsToCheck = requiredPermissions.filter {
            it != "android.permission.BLUETOOTH_CONNECT"
        }
        val permissionCheckStatus = permissionsToCheck.all {
            permissionUtil.isPermissionGranted(it)
        }
        if (permissionCheckStatus) {
            // Audio routing, the room manager and the initial mute state are set up before the
            // sonim auto-connect, so a triggered go-live starts with them already resumed.
            audioSwitch.start { _, _ -> }
            roomManager.onResume()
            determineInitialAudio()
            autoConnectForSonim()
        } else _uiData.update { state ->
            state.copy(
                uiEvent = TransmitUiEvent.PermissionsDenied
            )
        }
    }

    /**
     * Works as a toggle. An idle screen with no recording goes live, and otherwise the trigger
     * disconnects while keeping local tracks.
     */
    private fun autoConnectForSonim() {
        if (sonimTriggered) {
            sonimTriggered = false
            if (roomManager.isDisconnected && !roomManager.isLocalRecordingInProgress()) {
                // goLive reads license.value, which is null until the cache's first read is in.
                viewModelScope.launch { license.first { it != null }; audioSwitch.activate(); goLive() }
            } else {
                roomManager.disconnect(
                    shouldReleaseTracks = false,
                    isFinishing = false
                )
            }
        }
    }

    /**
     * Shows loading, then either fills channelNumber and canConceal from the license or shows
     * BroadcastError when there is no license. It does not call goLive, so after goLive's fallback
     * the user has to start again.
     */
    fun fetchLicense() {
        _uiData.update { state ->
            state.copy(isLoading = true)
        }
        viewModelScope.launch {
            licenseRepository.fetchLicense()
                .flatMap { fetchedLicense ->
                    Option.fromNullable(fetchedLicense)
                }
                .fold({
                    _uiData.update { state ->
                        state.copy(
                            isLoading = false,
                            uiEvent = TransmitUiEvent.BroadcastError()
                        )
                    }
                }, { userLicense ->
                    _uiData.update { state ->
                        state.copy(
                            isLoading = false,
                            channelNumber = userLicense.unformattedChannelNumber,
                            canConceal = userLicense.concealModeFeatureFlagIsEnabled()
                        )
                    }
                })
            // Runs after success or failure, so the mute state follows whatever license value is
            // cached by then.
            determineInitialAudio()
        }
    }

    /**
     * The argument is inverted into the stored preference, so mute true stores microphoneActive
     * false. The audio change then happens through the preference subscription, not here.
     */
    fun updateMutePreference(mute: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.updateMicrophoneActive(!mute)
        }
    }

    /**
     * Without a loaded license, neither the audio track nor isMuted changes.
     */
    private fun onEnableLocalAudio() {
        val license = license.value ?: return
        roomManager.enableLocalAudio()
        RemoteLogger.logEnhanced(license, "Audio track set to active")
        _uiData.update { state ->
            state.copy(isMuted = false)
        }
    }

    /**
     * Same early return as enabling: with no license, muting has no effect yet.
     */
    private fun onDisableLocalAudio() {
        val license = license.value ?: return
        roomManager.disableLocalAudio()
        RemoteLogger.logEnhanced(license, "Audio track set to inactive")
        _uiData.update { state ->
            state.copy(isMuted = true)
        }
    }

    /**
     * Audio is activated before the prompt check. If the prompt is shown, goLive runs later from
     * onLocalRecordingAskPromptResponse.
     */
    private fun onConnect() {
        analytics.logEvent("GO_LIVE", null)
        audioSwitch.activate()
        viewModelScope.launch {
            val license = license.value
            val captureType = userPreferencesRepository.localRecordingCaptureType.firstOrNull()
            // Example: a license with on-device recording enabled, capture type ASK and no earlier
            // answer shows the LocalRecording prompt. Any other combination goes live at once.
            if (license?.onDeviceRecordingIsEnabled() == true &&
                captureType == LocalRecordingCaptureType.ASK &&
                !shownLocalRecordingAskDialog
            ) {
                _uiData.update { state ->
                    state.copy(
                        uiEvent = TransmitUiEvent.LocalRecording
                    )
                }
            } else {
                goLive()
            }
        }
    }

    /**
     * With no cached license it only fetches one. It does not connect, and the user has to start
     * again.
     */
    private fun goLive() {
        license.value?.let { unwrappedLicense ->
            _uiData.update { state ->
                state.copy(
                    isLoading = true,
                    statusMessageRes = R.string.transmit_status_initializing
                )
            }
            goLiveJob = viewModelScope.launch {
                val codecValue = getCodecPreferencesForApi()
                // The user's objectId is the userId sent to the backend and the one the room
                // manager gives its recording workers.
                val userId: String = user.objectId
                // The request uses the formatted channel number, while the UI shows the
                // unformatted one.
                val fetchToken: FetchToken =
                    FetchToken(unwrappedLicense.formattedChannelNumber, userId, codecValue)

                RemoteLogger.logEnhanced(unwrappedLicense, "Go live is being attempted")
                // The chain turns a null response into UnknownError and an invalid response into
                // ConnectionResponseError, logs any error, and then either shows the error or
                // connects.
                videoRepository.goLive(
                    session = user.sessionToken,
                    userId = userId,
                    fetchTokenRequest = fetchToken
                )
                    .flatMap { response ->
                        if (response == null) {
                            Either.Left(UnknownError("VideoConnectionResponse was null"))
                        } else {
                            Either.Right(response)
                        }
                    }
                    .flatMap { connectionResponse ->
                        if (connectionResponse.responseIsValid()) {
                            Either.Right(connectionResponse)
                        } else {
                            Either.Left(ConnectionResponseError(connectionResponse.error))
                        }
                    }
                    .effectLeft { requestError ->
                        Timber.e(requestError.developerMessage)
                    }
                    .fold(
                        { requestError ->
                            audioSwitch.deactivate()
                            // A CancellationError only clears loading, with no error event.
                            if (requestError == CancellationError) {
                                _uiData.update { state ->
                                    state.copy(isLoading = false)
                                }
                            } else if (requestError is ConnectionResponseError) {
                                _uiData.update { state ->
                                    // A channel that already has a broadcaster gets a dedicated message
                                    val stringResource =
                                        if (requestError.message?.contains("1 broadcaster") == true) {
                                            R.string.broadcast_channel_error
                                        } else {
                                            null
                                        }
                                    state.copy(
                                        isLoading = false,
                                        uiEvent = TransmitUiEvent.BroadcastError(stringResource)
                                    )
                                }
                            } else {
                                _uiData.update { state ->
                                    state.copy(
                                        isLoading = false,
                                        uiEvent = TransmitUiEvent.BroadcastError()
                                    )
                                }
                            }
                        },
                        { connectionResponse ->
                            try {
                                // The connect outcome arrives later as Connected or ConnectFailure
                                // through observeRoomEvents. Only IllegalStateException is caught
                                // here.
                                roomManager.connect(
                                    token = connectionResponse.token!!,
                                    roomName = connectionResponse.channelName!!,
                                    statsLoggingOn = unwrappedLicense.enhancedLoggingIsEnabled(),
                                    userId = userId
                                )
                            } catch (e: IllegalStateException) {
                                audioSwitch.deactivate()
                                e.message?.let { msg ->
                                    RemoteLogger.logEnhanced(unwrappedLicense, msg)
                                    _uiData.update { state ->
                                        state.copy(
                                            isLoading = false,
                                            uiEvent = TransmitUiEvent.BroadcastError()
                                        )
                                    }
                                    analytics.logEvent(
                                        "ILLEGAL_STATE_EX",
                                        listOf("Caused" to e.localizedMessage)
                                    )
                                }
                            }
                        }
                    )
            }
        } ?: fetchLicense()
    }

    /**
     * All resume work is gated on permissions inside checkPermissions.
     */
    private fun onResume() {
        checkPermissions()
    }

    /**
     * Example: live with conceal disabled and no share sheet open shows PauseStream, disconnects
     * while releasing tracks, cancels any pending goLive, and remembers the stream for
     * onServiceConnected. With conceal enabled, the stream keeps running through the pause.
     */
    private fun onPause() {
        viewModelScope.launch {
            license.first()?.let { license ->
                if (!license.concealModeFeatureFlagIsEnabled() && !showingShare) {
                    wasConnectedBeforePause =
                        !roomManager.isDisconnected || goLiveJob?.isActive == true
                    if (wasConnectedBeforePause) {
                        _uiData.update { state ->
                            state.copy(
                                uiEvent = TransmitUiEvent.PauseStream
                            )
                        }
                        if (!roomManager.isDisconnected) {
                            roomManager.disconnect(
                                shouldReleaseTracks = true,
                                isFinishing = false
                            )
                        }
                        goLiveJob?.cancel()
                    }
                }
            }

            // The room manager pauses even when the license is null, as long as the share sheet is
            // not open.
            if (!showingShare) {
                roomManager.onPause()
            }
        }
    }

    private fun onBackPressed() {
        // While idle and not recording locally, back finishes the screen. Otherwise the view gets
        // BackPressed, so a live stream or recording is not dropped without asking.
        if (roomManager.isDisconnected && !roomManager.isLocalRecordingInProgress()) {
            _uiData.update { state ->
                state.copy(
                    uiEvent = TransmitUiEvent.Finish()
                )
            }
        } else {
            _uiData.update { state ->
                state.copy(
                    uiEvent = TransmitUiEvent.BackPressed
                )
            }
        }
    }

    private fun onConceal() {
        // A null license counts as not allowed and leads to the upgrade event.
        if (license.value?.concealModeFeatureFlagIsEnabled() == true) {
            analytics.logEvent("CONCEAL", null)
            _uiData.update { state ->
                state.copy(
                    isConcealed = true,
                    uiEvent = TransmitUiEvent.Conceal
                )
            }
        } else {
            Intercom.client().logEvent("concealed-screen")
            _uiData.update { state ->
                state.copy(
                    uiEvent = TransmitUiEvent.ConcealUpgrade
                )
            }
        }
    }

    private fun onExitConcealMode() {
        _uiData.update { state ->
            state.copy(
                isConcealed = false,
                uiEvent = TransmitUiEvent.ExitConceal
            )
        }
    }

    private fun onHamburger() {
        _uiData.update { state ->
            state.copy(
                uiEvent = TransmitUiEvent.Settings
            )
        }
    }

    /**
     * Resumes only a stream that onPause stopped. With conceal enabled, onPause never stops the
     * stream, so nothing is done here.
     */
    private fun onServiceConnected() {
        viewModelScope.launch {
            license.first()?.let { license ->
                if (!license.concealModeFeatureFlagIsEnabled() && wasConnectedBeforePause) {
                    _uiData.update { state ->
                        state.copy(
                            uiEvent = TransmitUiEvent.ResumeStream
                        )
                    }
                    // As in onConnect: the pause's disconnect deactivated audio.
                    audioSwitch.activate()
                    goLive()
                    // Cleared after goLive is launched, so a later service connection does not
                    // start another broadcast.
                    wasConnectedBeforePause = false
                }
            }
        }
    }

    /**
     * shouldTuneIn reaches Finish only when idle and not recording. Otherwise the view is asked to
     * stop the stream first.
     */
    private fun onSettingsResult(event: TransmitViewEvent.OnSettingsResult) {
        if (roomManager.isDisconnected && !roomManager.isLocalRecordingInProgress())
            _uiData.update { state ->
                state.copy(
                    uiEvent = TransmitUiEvent.Finish(event.shouldTuneIn)
                )
            }
        else _uiData.update { state ->
            state.copy(
                uiEvent = TransmitUiEvent.StopStream
            )
        }
    }

    /**
     * With no license loaded, only the analytics event is logged and no share is shown.
     */
    private fun onShare() {
        analytics.logEvent("GO_LIVE_SHARE", null)
        // Set once the share sheet is asked for, and cleared only by OnShareDismissed. Until then,
        // onPause leaves the stream running.
        license.value?.let {
            showingShare = true
            _uiData.update { state ->
                state.copy(
                    uiEvent = TransmitUiEvent.Share
                )
            }
        }
    }

    /**
     * Only the flag is recorded. The connection happens at the next permission-checked resume
     * through autoConnectForSonim.
     */
    private fun onNewIntent(event: TransmitViewEvent.OnNewIntent) {
        sonimTriggered = true
    }

    private fun onLocalRecordingAskPromptResponse(
        event: TransmitViewEvent.OnLocalRecordingAskPromptResponse
    ) {
        // Set before goLive so a later onConnect skips the prompt until a recording stops.
        shownLocalRecordingAskDialog = true
        localRecordingShouldCapture = event.shouldCapture
        goLive()
    }

    /**
     * Sets the disconnected status and ends the room manager session.
     */
    private fun onDeclineToRebroadcast() {
        _uiData.update { state ->
            state.copy(statusMessageRes = R.string.transmit_status_disconnected)
        }
        roomManager.endSession()
    }

    private fun onStopStreaming() {
        _uiData.update { state ->
            state.copy(
                uiEvent = TransmitUiEvent.StopStream
            )
        }
    }

    private fun onShareDismissed() {
        showingShare = false
    }

    /**
     * The returned Job lets a caller wait for the preference write.
     */
    fun disableSonimBroadcastReceiver(): Job = viewModelScope.launch {
        userPreferencesRepository.updateSonimEnabled(false)
    }

    fun enableSonimBroadcastReceiver(): Job = viewModelScope.launch {
        userPreferencesRepository.updateSonimEnabled(true)
    }

    /**
     * The tooltip state changes in the UI at once, and the stored preference is written in the
     * background.
     */
    fun updateShouldShowShareChannelTooltip(shouldShow: Boolean) {
        _uiData.update { state ->
            state.copy(
                shouldShowShareTooltip = shouldShow
            )
        }
        viewModelScope.launch {
            userPreferencesRepository.updateShouldShowShareChannelReveal(shouldShow)
        }
    }

    fun updateShouldShowToolReveal(shouldShow: Boolean) {
        viewModelScope.launch {
            userPreferencesRepository.updateShouldShowToolReveal(shouldShow)
        }
    }

    /**
     * Example: microphone off with mute allowed disables audio, and isMuted becomes true.
     * Microphone off with mute not allowed enables audio, and isMuted becomes false. Microphone on
     * always enables audio.
     */
    private fun determineInitialAudio() {
        viewModelScope.launch {
            val microphoneActive = userPreferencesRepository.microphoneActive.first()
            val muteEnabled = (license.value?.muteFeatureFlagIsEnabled() == true)
            // Audio stays off only when the microphone preference is off and muting is allowed
            if (!microphoneActive && (microphoneActive || muteEnabled)) {
                if (!microphoneActive && muteEnabled) {
                    roomManager.disableLocalAudio()
                }
            } else {
                roomManager.enableLocalAudio()
            }
            _uiData.update { state ->
                state.copy(isMuted = !microphoneActive && muteEnabled)
            }
        }
    }

    /**
     * The room collector stops before the room manager is cleared, so no event is handled during
     * teardown. Audio routing is stopped first of all.
     */
    override fun onCleared() {
        super.onCleared()
        Timber.d("onCleared")
        audioSwitch.stop()
        roomManagerJob?.cancel()
        roomManager.onCleared()
        // Maps to shouldReleaseTracks = true and isFinishing = true in processInput.
        processInput(TransmitViewEvent.Disconnect(true, true))
    }

    /**
     * The view calls this after acting on a uiEvent, so the same event is not handled again on the
     * next collect.
     */
    fun handledUiEvent() {
        _uiData.update { state ->
            state.copy(uiEvent = null)
        }
    }

}
