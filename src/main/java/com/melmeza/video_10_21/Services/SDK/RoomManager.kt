/*
 * Wraps a Twilio Video room connection for the app and turns SDK callbacks into RoomEvent values
 * on the roomEvents shared flow. connect builds the room through videoClient with this class's
 * RoomListener, and the listener's callbacks emit events through coroutines launched in roomScope.
 * Local tracks are handled by LocalParticipantManager, while MediaHandler, fed by the
 * AudioProducer's microphone data, handles local recording; its state flow is collected from
 * construction, and a Finished state chains two WorkManager jobs. disconnect tears the call down
 * and, if a local recording is still running when finishing, waits for that recording to finish
 * before cancelling roomScope's children. onCleared unregisters the shutdown receiver registered
 * in init.
 */
package com.melmeza.video_10_21.Services.SDK

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.Settings.getCodecPreferencesForTwilio
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingCreatorWorker
import com.melmeza.video_10_21.Services.LocalRecording.LocalRecordingEncryptorWorker
import com.melmeza.video_10_21.Services.SDK.Logging.StatsScheduler
import com.melmeza.video_10_21.Services.VideoBroadcasting.RecordingSessionManager
import com.melmeza.video_10_21.Utils.LocalRecording.AudioProducer
import com.melmeza.video_10_21.Utils.LocalRecording.MediaHandler
import com.google.gson.Gson
import com.twilio.video.NetworkQualityConfiguration
import com.twilio.video.NetworkQualityVerbosity
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.ktx.Video

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import timber.log.Timber

import tvi.webrtc.VideoSink

/*
    RoomManager is the middle man between Twilio's SDK and this app.
 */

class RoomManager(private val context: Context,
                  private val videoClient: VideoClient,
                  userPreferencesRepository: UserPreferencesRepository,
                  internal val recordingSessionManager: RecordingSessionManager,
                  private val gson: Gson,
                  private val audioProducer: AudioProducer,
                  private val mediaHandler: MediaHandler,
                  private val roomScope: CoroutineScope) {

    /**
     * connectToRoom assigns this as soon as connect returns, onConnected assigns it again, and
     * onDisconnected sets it to null; the isConnected, isDisconnected and isReconnecting checks
     * read it.
     */
    internal var room: Room? = null
    internal var localParticipantManager: LocalParticipantManager
    private var statsScheduler: StatsScheduler? = null

    /**
     * Set by connect before connecting, then passed to session initialization, the creator
     * worker's input and linkRecordingSession.
     */
    internal var userId: String? = null
    /**
     * Filled asynchronously after onConnected, so it can still be null when a recording finishes
     * early; it goes into the worker input as it is.
     */
    internal var session: String? = null
    /**
     * Set only by disconnect when finishing during a local recording; the Finished handler reads
     * it to cancel roomScope's children at that point.
     */
    private val finishWithRecording = AtomicBoolean(false)

    private val roomListener = RoomListener()

    /**
     * Created with no replay and no buffer, so emit suspends until every current subscriber takes
     * the value, and values emitted while nothing collects are lost.
     */
    private val mutableRoomEvents = MutableSharedFlow<RoomEvent>()
    val roomEvents: SharedFlow<RoomEvent> = mutableRoomEvents.asSharedFlow()

    /**
     * On device shutdown, disconnects with tracks released and isFinishing true, so
     * mediaHandler.close(true) runs on an active recording.
     */
    private val shutdownReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_SHUTDOWN == intent?.action) {
                Timber.w("Device is SHUTTING DOWN, ending local recording capture!!!")
                disconnect(shouldReleaseTracks = true, isFinishing = true)
            }
        }
    }

    init {
        localParticipantManager = LocalParticipantManager(context, userPreferencesRepository, this, mediaHandler, roomScope)
        context.registerReceiver(shutdownReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
        // The SDK and the local recording take their audio from the same producer, so microphone
        // data reaches both the call and the recording.
        Video.setAudioDevice(audioProducer)
        mediaHandler.audioSource = audioProducer.microphoneData
        // This collector is a child of roomScope, so the cancelChildren calls in the Finished
        // handler and in disconnect also stop it; onCompletion then logs the cause.
        mediaHandler.state.onEach { localRecordingState ->
            Timber.d("Local recording state $localRecordingState")
            when (localRecordingState) {
                // Pending emits no room event.
                MediaHandler.LocalRecordingState.Pending -> {
                }
                MediaHandler.LocalRecordingState.Started -> sendRoomEvent(RoomEvent.LocalRecordingStarted)
                is MediaHandler.LocalRecordingState.Finished -> {
                    // The worker chain is enqueued before the stop event goes out.
                    startWorkers(localRecordingState)
                    // Emitted here, not from a launched child, so the cancel below cannot drop it.
                    mutableRoomEvents.emit(RoomEvent.LocalRecordingStopped(localRecordingState.endedFromLowStorage))

                    // When disconnect was asked to finish during a recording, cancellation waits
                    // until here, so startWorkers and the stop event still run.
                    if (finishWithRecording.get()) {
                        roomScope.coroutineContext.cancelChildren()
                    }
                }
            }
        }.onCompletion {
            Timber.d("Stopped listening to media handler state! $it")
        }.launchIn(roomScope)
    }

    /**
     * Steps run in order: leave the room, optionally release tracks, decide on cancellation, close
     * the media handler, stop audio, end the session. Example: isFinishing true with a recording
     * running sets the flag and keeps the scope alive; isFinishing true with no recording cancels
     * children at once, including pending sendRoomEvent launches.
     */
    fun disconnect(shouldReleaseTracks: Boolean, isFinishing: Boolean) {
        // Does nothing when no room was ever assigned.
        room?.apply {
            disconnect()
        }
        if (shouldReleaseTracks) {
            localParticipantManager.onPause()
        }
        if (isFinishing && isLocalRecordingInProgress()) {
            finishWithRecording.set(true)
        } else if (isFinishing) {
            roomScope.coroutineContext.cancelChildren()
        }
        mediaHandler.close(isFinishing)
        audioProducer.stopRecording()
        endSession()
    }

    /**
     * userId is stored before connecting so the session started in onConnected can use it.
     */
    fun connect(token: String, roomName: String, statsLoggingOn: Boolean = false, userId: String?) {
        this.userId = userId
        sendRoomEvent(RoomEvent.Connecting)
        connectToRoom(token, roomName, statsLoggingOn)
    }

    /**
     * Each event gets its own coroutine, so callers never suspend. The order of events from
     * separate calls depends on roomScope's dispatcher, and after the scope's children are
     * cancelled, events still in flight are dropped.
     */
    fun sendRoomEvent(roomEvent: RoomEvent) {
        roomScope.launch {
            mutableRoomEvents.emit(roomEvent)
        }
    }

    /*
        Relays room events from Twilio to the app.
     */
    inner class RoomListener: Room.Listener {
        /**
         * Starts audio capture, attaches participant listeners, stores the room, then initializes
         * the recording session in the background.
         */
        override fun onConnected(room: Room) {
            Timber.i("Broadcaster connected to room ${room.name}")
            audioProducer.startRecording()
            setupParticipants(room)
            this@RoomManager.room = room
            roomScope.launch {
                session = recordingSessionManager.initializeRecordingSession(room, userId)
            }
        }

        /**
         * The audio producer keeps running while a local recording is in progress, because it
         * feeds that recording.
         */
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            Timber.e(twilioException, "Failed to connect to room ${room.name}")
            stopStatsScheduler()
            sendRoomEvent(RoomEvent.ConnectFailure(twilioException))
            if (!isLocalRecordingInProgress()) {
                audioProducer.stopRecording()
            }
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            Timber.w(twilioException, "Reconnecting to room ${room.name}")
            sendRoomEvent(RoomEvent.Reconnecting(room, twilioException))
        }

        override fun onReconnected(room: Room) {
            Timber.i("Reconnected to room ${room.name}")
            sendRoomEvent(RoomEvent.Reconnected(room))
        }

        /**
         * The session expire time is set only when an exception caused the disconnect and no local
         * recording is running.
         */
        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            Timber.w(twilioException, "Disconnected from room ${room.name}")
            sendRoomEvent(RoomEvent.Disconnected(twilioException))
            localParticipantManager.localParticipant = null
            stopStatsScheduler()
            this@RoomManager.room = null

            if (twilioException != null && !isLocalRecordingInProgress()) {
                recordingSessionManager.setExpireTime()
            }
            if (!isLocalRecordingInProgress()) {
                audioProducer.stopRecording()
            }
        }

        private fun stopStatsScheduler() {
            statsScheduler?.stop()
            statsScheduler = null
        }

        override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
            Timber.i("Participant joined room ${room.name}")
            // Participants joining after connect get their listener here; those already present
            // get one in setupParticipants.
            remoteParticipant.setListener(RemoteParticipantListener(this@RoomManager))
            sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantConnected(room, remoteParticipant))
        }

        override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
            Timber.i("Participant left room ${room.name}")
            sendRoomEvent(RoomEvent.RemoteParticipantEvent.ParticipantDisconnected(room, remoteParticipant))
        }

        override fun onRecordingStarted(room: Room) {
            Timber.i("Recording started for room ${room.name}")
            sendRoomEvent(RoomEvent.RecordingStarted)

        }

        override fun onRecordingStopped(room: Room) {
            Timber.i("Recording stopped for room ${room.name}")
            sendRoomEvent(RoomEvent.RecordingStopped)
        }
    }

    private fun connectToRoom(token: String, roomName: String, statsLoggingOn: Boolean) {
        // Network quality is reported at minimal detail for the local participant and not at all
        // for remote ones.
        val room = videoClient.connect(token, roomListener) {
            roomName(roomName)
            preferVideoCodecs(getCodecPreferencesForTwilio())
            enableNetworkQuality(true)
            networkQualityConfiguration(NetworkQualityConfiguration(
                NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_MINIMAL,
                NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_NONE
            ))
        }
        // A stats scheduler exists only when statsLoggingOn is true; stopStatsScheduler stops it
        // and clears it on connect failure or disconnect.
        if (statsLoggingOn) {
            statsScheduler = StatsScheduler(room, gson).apply {
                createRoomStatsLogger()
            }
        }
        this.room = room
    }

    val isConnected get() = this.room != null && this.room?.state == Room.State.CONNECTED

    /**
     * True before any connect too, because the room is still null then.
     */
    val isDisconnected get() = this.room == null || this.room?.state == Room.State.DISCONNECTED

    /**
     * False when there is no room.
     */
    val isReconnecting get() = this.room?.state == Room.State.RECONNECTING

    fun currentVideoFormat() = localParticipantManager.currentVideoFormat

    fun isLocalRecordingInProgress() = mediaHandler.isLocalRecordingInProgress()

    private fun setupParticipants(room: Room) {
        // Without a local participant, nothing happens, including the Connected event.
        room.localParticipant?.let { localParticipant ->
            localParticipantManager.localParticipant = localParticipant
            localParticipant.setListener(LocalParticipantListener(this))

            room.remoteParticipants.forEach { remoteParticipant ->
                remoteParticipant.setListener(RemoteParticipantListener(this))
            }
            // Connected is sent before the local tracks are published.
            sendRoomEvent(RoomEvent.Connected(room, room.name))
            localParticipantManager.publishLocalTracks()
        }
    }

    fun onResume() {
        localParticipantManager.onResume()
    }

    fun onPause() {
        // Tracks are kept while connected, connecting, reconnecting or recording locally; they are
        // released only once the call is over and no recording is running.
        if (isDisconnected && !isLocalRecordingInProgress()) {
            localParticipantManager.onPause()
        }
    }

    fun addSink(videoSink: VideoSink) = localParticipantManager.addSink(videoSink)

    fun removeSink(videoSink: VideoSink) = localParticipantManager.removeSink(videoSink)

    fun switchCamera() {
        localParticipantManager.switchCamera()
    }

    /**
     * Mute state is changed on both the audio producer and the published track, so the call and
     * the recording stay in step.
     */
    fun enableLocalAudio() {
        audioProducer.changeMuteState(false)
        localParticipantManager.enableLocalAudio()
    }

    fun disableLocalAudio() {
        audioProducer.changeMuteState(true)
        localParticipantManager.disableLocalAudio()
    }

    fun encodeVideoAndAudio() {
        // Avoids starting a second capture while one is already running.
        if (!mediaHandler.isLocalRecordingInProgress()) {
            mediaHandler.start()
        }
    }

    // Chains the recording creator worker with the encryptor worker for the finished recording
    private fun startWorkers(localRecordingState: MediaHandler.LocalRecordingState.Finished) {
        Timber.i("Kicking off local recording worker job chain")
        // These keys are the contract with the creator worker; renaming one here without changing
        // the worker breaks the job input.
        val inputData = workDataOf(
            "FILE_NAME" to localRecordingState.fileName,
            "RECORDING_STARTED" to localRecordingState.startTime.time,
            "RECORDING_ENDED" to localRecordingState.endTime.time,
            "RECORDING_USER_ID" to userId,
            "RECORDING_SESSION_ID" to session
        )
        val encryptionInputData = workDataOf(
            "FILE_NAME" to localRecordingState.fileName
        )
        val workManager = WorkManager.getInstance(context)
        // Tags include the file name, so each recording's jobs can be found or cancelled
        // separately.
        val encryptionTag = "10-21-local-recording-encryptor-" + localRecordingState.fileName
        val serverUploadTag = "10-21-local-recording-creator-" + localRecordingState.fileName
        val serverUploadRequest = OneTimeWorkRequestBuilder<LocalRecordingCreatorWorker>()
            .setInputData(inputData)
            .addTag(serverUploadTag)
        val encryptionRequest = OneTimeWorkRequestBuilder<LocalRecordingEncryptorWorker>()
            .setInputData(encryptionInputData)
            .addTag(encryptionTag)
        val uploadWorkRequest = serverUploadRequest.build()
        val encryptionWorkRequest = encryptionRequest.build()
        // WorkManager runs the encryptor only after the creator job succeeds; if the creator
        // fails, the dependent encryptor does not run.
        workManager
            .beginWith(uploadWorkRequest)
            .then(encryptionWorkRequest)
            .enqueue()
    }

    /**
     * The current session is linked to the user before a new one replaces it.
     */
    fun endSession() {
        recordingSessionManager.linkRecordingSession(userId)
        recordingSessionManager.newSession()
    }

    /**
     * Unregistering the receiver here matches the registration in init.
     */
    fun onCleared() {
        localParticipantManager.onCleared()
        context.unregisterReceiver(shutdownReceiver)
    }
}
