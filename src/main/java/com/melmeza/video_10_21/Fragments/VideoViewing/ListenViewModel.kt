/*
 * Keeps the state of a screen that tunes in to a remote video room by channel number and publishes
 * it as one `ListenUiData` state flow. At construction it loads the stored license and the last
 * channel, then subscribes to `viewerConnection.roomEvents`, turning each room event into a state
 * update. `tuneIn` asks `videoRepository` for a token and passes the token and room name to
 * `viewerConnection.connect`; the `Connected` or `ConnectFailure` event that follows ends the
 * loading state. One-shot events in `listenUiEvent` and `channelUiEvent` stay in the state until
 * the screen calls `uiEventHandled` or `channelUiEventHandled`. The `shouldGoLive` flag set by
 * `disconnect` decides which event a later `Disconnected` produces.
 */
package com.melmeza.video_10_21.Fragments.VideoViewing

import android.Manifest
import android.os.Build
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import com.melmeza.video_10_21.Data.License.LicenseRepository
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Data.Network.VideoRepository
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForApi
import com.melmeza.video_10_21.R
import com.melmeza.video_10_21.Services.Analytics
import com.melmeza.video_10_21.Services.SDK.RoomConnection
import com.melmeza.video_10_21.Services.SDK.RoomEvent
import com.melmeza.video_10_21.Services.SDK.RoomState
import com.melmeza.video_10_21.Services.SDK.ViewerConnection
import com.melmeza.video_10_21.Utils.PermissionUtil
import com.melmeza.video_10_21.Utils.PictureInPictureUtil
import com.melmeza.video_10_21.Utils.Utils
import com.melmeza.video_10_21.Utils.orNone
import com.twilio.audioswitch.AudioSwitch
import com.twilio.video.Room
import com.twilio.video.TwilioException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class ListenViewModel(
    private val licenseRepository: LicenseRepository,
    private val analytics: Analytics,
    private val viewerConnection: ViewerConnection,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val videoRepository: VideoRepository,
    private val audioSwitch: AudioSwitch,
    private val permissionUtil: PermissionUtil,
    private val pictureInPictureUtil: PictureInPictureUtil
) : ViewModel() {
    /**
     * Set by the first denied check in `onResume` and never reset here, so it stays true for the
     * rest of this ViewModel's life.
     */
    private var permissionCheckRetry = false
    /**
     * Written by `disconnect` and cleared by `tuneIn`. It is read only when a `Disconnected` event
     * arrives.
     */
    private var shouldGoLive = false
    /**
     * Eager sharing starts collecting at construction. Until the first emission the value is null,
     * which `startPictureInPictureMode` treats as not a free license.
     */
    private val license = licenseRepository.getUserLicense().stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        null
    )
    /**
     * Every change goes through `update` with `copy`, so the init coroutine, the room-event
     * collector and `tuneIn` each replace only the fields they touch.
     */
    private val _uiData = MutableStateFlow(ListenUiData())
    val uiData = _uiData.asStateFlow()

    /**
     * Kept so `onCleared` can cancel the room-event collector.
     */
    @VisibleForTesting
    internal var roomJob: Job? = null

    init {
        // Runs alongside the event subscription below. The channel check happens only after
        // `first()` resumes, so a channel set in the meantime is kept.
        viewModelScope.launch {
            // Set the license on the viewer connection.
            when (val fetchedLicense = licenseRepository.fetchLicense()) {
                is Some -> viewerConnection.license = fetchedLicense.value
                is None -> Unit // intentionally blank
            }

            // Set the last tuned-in channel number, unless a channel (a deep link's) is already set.
            val lastListenChannelNumber = userPreferencesRepository.unformattedChannelNumber.first()
            if (_uiData.value.channelNumber == null) setChannelNumber(lastListenChannelNumber)
            // Emitted whether or not the stored number was applied, so the screen reads whichever
            // `channelNumber` is current.
            _uiData.update { it.copy(listenUiEvent = ListenUiEvent.ChannelNumber) }
        }
        // Events are handled one at a time, in arrival order, inside `viewModelScope`.
        roomJob = viewerConnection.roomEvents.onEach { event ->
            when (event) {
                is RoomEvent.Connected -> {
                    // Audio routing is only started in `onResume`; it becomes active here, once a
                    // room is joined.
                    audioSwitch.activate()

                    val broadcasterPresent = event.room.remoteParticipants.any { remoteParticipant ->
                        Utils.participantIsTransmitter(remoteParticipant)
                    }

                    // `Connected` builds a fresh `RoomState` instead of copying the old one. Count
                    // and broadcaster flag come from the room's current participants.
                    _uiData.update {
                        it.copy(
                            isLoading = false,
                            roomState = RoomState(
                                RoomConnection.Connected,
                                getViewerCount(room = event.room),
                                broadcasterPresent
                            )
                        )
                    }
                }

                is RoomEvent.RemoteParticipantEvent.ParticipantConnected -> {
                    // The count is recomputed from the room rather than incremented, so it matches
                    // the room's current participants. A transmitter joining sets the flag to
                    // true; any other participant leaves it unchanged.
                    val participantIsTransmitter = Utils.participantIsTransmitter(event.remoteParticipant)
                    _uiData.update {
                        it.copy(
                            roomState = it.roomState.copy(
                                participantCount = getViewerCount(room = event.room),
                                broadcasterPresent = if (participantIsTransmitter) true else it.roomState.broadcasterPresent
                            )
                        )
                    }
                }
                is RoomEvent.RemoteParticipantEvent.ParticipantDisconnected -> {
                    // A transmitter leaving sets the flag to false. Any other participant leaving
                    // keeps the current value.
                    val participantIsTransmitter = Utils.participantIsTransmitter(event.remoteParticipant)
                    _uiData.update {
                        it.copy(
                            roomState = it.roomState.copy(
                                participantCount = getViewerCount(room = event.room),
                                broadcasterPresent = if (participantIsTransmitter) false else it.roomState.broadcasterPresent
                            )
                        )
                    }
                }
                is RoomEvent.Disconnected -> {
                    // Analytics are logged only when the disconnect carries an exception.
                    event.twilioException?.let {
                        onBroadcastError(twilioException = it)
                    }

                    _uiData.update {
                        it.copy(
                            isLoading = false,
                            roomState = RoomState(RoomConnection.Lobby, 0, false),
                            listenUiEvent = when {
                                shouldGoLive -> ListenUiEvent.GoLiveAfterDisconnecting
                                event.twilioException != null -> ListenUiEvent.DisconnectError
                                else -> null
                            }
                        )
                    }
                }
                is RoomEvent.ConnectFailure -> {
                    // `roomState` is left as it was; only loading and the event change.
                    onBroadcastConnectFailure()

                    _uiData.update {
                        it.copy(
                            isLoading = false,
                            listenUiEvent = ListenUiEvent.ConnectError
                        )
                    }
                }
                is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscribed -> {
                    // The subscribed track is stored for the view to render. The unsubscribe
                    // branch below clears it whichever track was removed.
                    _uiData.update {
                        it.copy(
                            remoteVideoTrack = event.remoteVideoTrack
                        )
                    }
                }
                is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackUnsubscribed -> {
                    _uiData.update {
                        it.copy(
                            remoteVideoTrack = null
                        )
                    }
                }
                is RoomEvent.RemoteParticipantEvent.ParticipantVideoTrackSubscriptionFailed -> {
                    // Only logged; the UI state is unchanged.
                    onTrackSubscriptionFailure(
                        event.remoteParticipant.identity,
                        event.twilioException.message,
                        event.remoteParticipant.sid
                    )
                }
                else -> Unit
            }
        }.launchIn(viewModelScope)

        // Logged once per ViewModel instance.
        analytics.logEvent("TUNE_IN", null)
    }

    fun onShare() {
        analytics.logEvent("TRANSMIT_SHARE", null)

        _uiData.update {
            it.copy(listenUiEvent = ListenUiEvent.Share)
        }
    }

    // Log event on disconnect (with twilioException)
    private fun onBroadcastError(twilioException: TwilioException) {
        val listenParameters = listOf(
            "ERROR_CODE" to twilioException.code.toString(),
            "ERROR_MESSAGE" to twilioException.message,
            "SDK_INT" to Build.VERSION.SDK_INT.toString(),
            "PHONE_MODEL" to Build.MODEL
        )

        analytics.logEvent(
            "VIEWER_AUTO_DISCONNECT_NO_RECONNECT",
            listenParameters
        )
    }

    private fun onTrackSubscriptionFailure(identity: String?, message: String?, sid: String?) {
        val parameters = listOf(
            "IDENTITY" to identity,
            "ERROR_MESSAGE" to message,
            "PARTICIPANT_SID" to sid
        )
        analytics.logEvent("BROADCASTER_FAILED_TO_SHARE_TRACKS", parameters)
    }

    fun tuneIn(sessionToken: String, userId: String, channelNumber: String, password: String?) {
        // The raw argument is stored here unformatted, unlike in `setChannelNumber`. Clearing
        // `errorStringRes` stops an earlier error from showing during the new attempt.
        _uiData.update { it.copy(isLoading = true, channelNumber = channelNumber, errorStringRes = null) }
        // A go-live request from an earlier connection does not carry over to this one.
        shouldGoLive = false
        viewModelScope.launch {
            val codecPreferencesForApi = getCodecPreferencesForApi()
            val videoConnectionRequest =
                FetchToken(
                    channelNumber,
                    userId,
                    codecPreferencesForApi,
                    password
                )

            val possibleResponse = videoRepository.tuneIn(
                sessionToken,
                userId,
                videoConnectionRequest
            )

            // A `Left` is only logged here; the error shown to the user comes from the branches
            // below.
            if (possibleResponse is Either.Left) {
                Timber.e(possibleResponse.value.developerMessage)
            }
            val videoConnectionResponse = possibleResponse.orNone()
            if (videoConnectionResponse is Some) {
                Timber.tag("xxx").d("Tune-in response for channel ${videoConnectionResponse.value?.channelName}")
            }
            // Checks run in order: password required, then wrong password, then valid response,
            // then error. A `Some` holding null skips the first three and ends with the generic
            // `textview_error`.
            when (videoConnectionResponse) {
                is Some -> run {
                    videoConnectionResponse.value.let { response ->
                        if (response?.passwordIsRequired() == true) {
                            _uiData.update {
                                it.copy(
                                    isLoading = false,
                                    channelUiEvent = ChannelUiEvent.PasswordRequired
                                )
                            }
                            // Leaves the coroutine without connecting; the screen then asks for a
                            // password.
                            return@launch
                        }
                        if (response?.passwordSentAndInvalid() == true) {
                            _uiData.update {
                                it.copy(
                                    isLoading = false,
                                    errorStringRes = R.string.wrong_passphrase
                                )
                            }
                            return@launch
                        }
                        if (response != null && response.responseIsValid()) {
                            // `isLoading` stays true here. It is cleared later by the `Connected`
                            // or `ConnectFailure` event handled in init.
                            _uiData.update {
                                it.copy(
                                    channelUiEvent = ChannelUiEvent.TuneIn
                                )
                            }

                            val number = response.channelDigits!!
                            // Saved so the next instance's init starts on this channel.
                            userPreferencesRepository.updateUnformattedChannelNumber(
                                number
                            )

                            val token = response.token!!
                            val room = response.channelName!!

                            // The result of the connection arrives as a room event, not as a
                            // return value.
                            viewerConnection.connect(token, room)
                        } else {
                            // Only the "free_user" error gets its own message; any other or
                            // missing error uses the generic one.
                            var errorRes = R.string.textview_error
                            if (response?.error == "free_user") {
                                errorRes = R.string.free_user_tune_in_error
                            }
                            _uiData.update {
                                it.copy(
                                    isLoading = false,
                                    errorStringRes = errorRes
                                )
                            }
                        }
                    }
                }
                else -> {
                    _uiData.update {
                        it.copy(
                            isLoading = false,
                            errorStringRes = R.string.textview_error
                        )
                    }
                }
            }
        }
    }

    private fun onBroadcastConnectFailure() {
        analytics.logEvent("FAILED_TO_TUNE_IN", null)
    }

    fun onResume() {
        // Before Android 12 the array is empty, and `all` on an empty array is true, so the result
        // is `PermissionsGranted`.
        val permissionsThatCouldNeedToBeRequested = getPermissionsBasedOnSDK()
        val allGranted = permissionsThatCouldNeedToBeRequested.all { permissionUtil.isPermissionGranted(it) }
        if (!allGranted) {
            // Report the denial only once.
            if (!permissionCheckRetry) {
                permissionCheckRetry = true
                _uiData.update { it.copy(listenUiEvent = ListenUiEvent.PermissionsDenied) }
            }
        } else {
            _uiData.update { it.copy(listenUiEvent = ListenUiEvent.PermissionsGranted) }
        }
        // Initialize the audio manager.
        audioSwitch.start { audioDevices, audioDevice ->
            Timber.d(
                "Available devices: $audioDevices" +
                        "\n" +
                        "Selected audio device: $audioDevice"
            )
        }
    }

    /**
     * Clears only `listenUiEvent`; a pending `channelUiEvent` stays until `channelUiEventHandled`.
     */
    fun uiEventHandled() {
        _uiData.update { it.copy(listenUiEvent = null) }
    }

    fun channelUiEventHandled() {
        _uiData.update { it.copy(channelUiEvent = null) }
    }

    override fun onCleared() {
        super.onCleared()
        audioSwitch.stop()
        // `roomJob` is cancelled before `disconnect`, so a `Disconnected` event caused by the call
        // below is not handled here.
        roomJob?.cancel()
        viewerConnection.disconnect()
    }

    fun setChannelNumber(unformattedListenChannelNumber: String) {
        // Stores the formatted form, unlike `tuneIn`, which stores the number as passed.
        _uiData.update {
            it.copy(
                channelNumber = Utils.formattedChannelNumber(
                    unformattedListenChannelNumber
                )
            )
        }
    }

    fun disconnect(shouldGoLive: Boolean = false) {
        // Recorded before disconnecting so the `Disconnected` handler can read it. Calling without
        // an argument resets it to false.
        this.shouldGoLive = shouldGoLive
        viewerConnection.disconnect()
    }

    fun setResult() {
        // `Finish` while still connected, `Cancelled` otherwise.
        val event = if (viewerConnection.isConnected()) ListenUiEvent.Finish else ListenUiEvent.Cancelled
        _uiData.update { it.copy(listenUiEvent = event) }
    }

    internal fun startPictureInPictureMode() {
        // Does nothing unless all four conditions hold. Then a free license gets the upgrade
        // prompt, and every other case, including a license not yet loaded, starts
        // picture-in-picture.
        if (viewerConnection.isConnected() && pictureInPictureUtil.isEnabled() && pictureInPictureUtil.isSupported() && pictureInPictureUtil.isAllowed()) {
            val isFreeUser = license.value?.isFreeUser() == true
            when {
                isFreeUser -> {
                    Timber.i("PiP not available for free license.")
                    _uiData.update {
                        it.copy(
                            listenUiEvent = ListenUiEvent.PictureInPictureUpgrade
                        )
                    }
                }
                else -> {
                    _uiData.update {
                        it.copy(
                            listenUiEvent = ListenUiEvent.PictureInPictureStart
                        )
                    }
                }
            }
        }
    }

    private fun getPermissionsBasedOnSDK(): Array<String> {
        // Android 12+ requires bluetooth connect permissions
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_CONNECT) else emptyArray()
    }

    private fun getViewerCount(room: Room): Int {
        // One for the local participant plus every remote participant that is not a transmitter
        return 1 + room.remoteParticipants.count {
            !Utils.participantIsTransmitter(it)
        }
    }

    fun logErrorEvent() {
        // Sends a fixed event name with a fixed cause; no state changes.
        analytics.logEvent("ILLEGAL_STATE_EX", listOf("Caused" to "getChannelNumber"))
    }
}
