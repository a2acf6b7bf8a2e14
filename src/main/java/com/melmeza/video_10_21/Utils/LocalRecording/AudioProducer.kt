/*
 * Captures microphone audio with an AudioRecord and serves as a capture-only Twilio AudioDevice.
 * It hands each 10 ms buffer to the engine and also emits a copy as AudioData through a shared
 * flow. Capture runs only while the job from startRecording is active. That job collects
 * microphoneData, whose loop reads buffers, forwards them to the context set by onStartCapturing,
 * emits them, and on exit stops and releases the recorder. stopRecording cancels the job, and a
 * later start builds a fresh recorder. The initial mute state comes from user preferences each
 * time capture starts.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import android.content.Context
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.twilio.video.AudioDevice
import com.twilio.video.AudioDeviceContext
import com.twilio.video.AudioFormat
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.SharingStarted
import timber.log.Timber
import android.media.AudioFormat as AndroidAudioFormat

/**
 * The default format is 44.1 kHz stereo, and externalScope hosts both the shared flow and the
 * recording job.
 */
class AudioProducer(
    context: Context,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val audioFormat: AudioFormat = AudioFormat(
        AudioFormat.AUDIO_SAMPLE_RATE_44100,
        AudioFormat.CHANNEL_COUNT_STEREO
    ),
    private val externalScope: CoroutineScope
) : AudioDevice {
    private val audioManager: AudioManager = context.getSystemService(AudioManager::class.java)!!
    /**
     * With the defaults, 44100 / 100 = 441 frames per buffer and 2 channels × 2 bytes = 4 bytes
     * per frame, so each buffer holds 1764 bytes, or 10 ms of audio.
     */
    private val framesPerBuffer: Int = audioFormat.sampleRate / BUFFERS_PER_SECOND
    private val bytesPerFrame: Int = audioFormat.channelCount * (BITS_PER_SAMPLE / 8)
    private val bytesPerBuffer: Int = bytesPerFrame * framesPerBuffer

    private val micWriteBuffer: ByteBuffer = ByteBuffer.allocateDirect(bytesPerBuffer)

    private var engineAudioDeviceContext: AudioDeviceContext? = null
    private var job: Job? = null
    private lateinit var audioRecord: AudioRecord

    /**
     * This is twice the platform minimum but never less than one buffer; if getMinBufferSize
     * returns a negative error code, the product is negative and bytesPerBuffer is used instead.
     */
    private val audioRecordBufferInBytes =
        bytesPerBuffer.coerceAtLeast(
            minBufferSize(
                audioFormat.sampleRate,
                audioFormat.channelCount
            ) * BUFFER_SIZE_FACTOR
        )

    /**
     * Volatile because changeMuteState may write it from another thread while the capture loop
     * reads it in the external scope.
     */
    @Volatile
    private var isAudioMuted: Boolean = true

    val microphoneData: Flow<AudioData> = flow {
        // A released recorder reports STATE_UNINITIALIZED, so each take after a stop opens a new
        // one.
        if (!::audioRecord.isInitialized || audioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
            Timber.d("Setting up audioRecord")
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                audioFormat.sampleRate,
                if (audioFormat.channelCount == 1)
                    AndroidAudioFormat.CHANNEL_IN_MONO
                else
                    AndroidAudioFormat.CHANNEL_IN_STEREO,
                AndroidAudioFormat.ENCODING_PCM_16BIT,
                audioRecordBufferInBytes
            )
        }

        // Set the initial state of microphone
        val microphoneActive = userPreferencesRepository.microphoneActive.first()
        changeMuteState(!microphoneActive)

        // A recorder that failed to initialize cannot start, so nothing is read.
        if (audioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
            return@flow
        }

        audioRecord.startRecording()
        Timber.d("AudioRecord startRecording called")

        try {
            // The loop runs only while the job from startRecording is active, so collecting
            // without that job emits nothing, and cancelling it ends the loop.
            while (job?.isActive == true) {
                val bytesRead = audioRecord.read(micWriteBuffer, micWriteBuffer.capacity())
                // A short read or a negative error code ends capture, and the finally block then
                // releases the recorder.
                if (bytesRead != micWriteBuffer.capacity()) {
                    Timber.e("AudioRecord.read failed: $bytesRead")
                    break
                }
                // A new zero-filled array is made per buffer; it stays all zeros while muted, so
                // subscribers receive silence of the same length.
                val byteArray = ByteArray(bytesRead)

                // Resets the position so that get copies from the start of the buffer.
                micWriteBuffer.rewind()
                if (!isAudioMuted) {
                    micWriteBuffer.get(byteArray)
                }

                engineAudioDeviceContext?.let {
                    AudioDevice.audioDeviceWriteCaptureData(it, micWriteBuffer)
                } ?: run {
                    Timber.d("engineAudioDeviceContext is null")
                }

                val audioData = AudioData(
                    byteArray = byteArray
                )
                emit(audioData)
            }
        } finally {
            stopAudioRecord()
        }
    }.onStart {
        Timber.d("Microphone data started sharing!")
    }.onCompletion {
        Timber.d("Microphone data stopped sharing!")
    }.shareIn(externalScope, SharingStarted.WhileSubscribed())

    override fun getCapturerFormat() = audioFormat

    /**
     * Capture-only device: there is no renderer format, and renderer init, start and stop all
     * report false.
     */
    override fun getRendererFormat(): AudioFormat? = null

    override fun onInitCapturer(): Boolean = true

    override fun onInitRenderer(): Boolean = false

    override fun onStartCapturing(audioDeviceContext: AudioDeviceContext): Boolean {
        Timber.d("onStartCapturing")
        // Captured buffers reach the engine only while this context is set; onStopCapturing clears
        // it.
        engineAudioDeviceContext = audioDeviceContext
        return true
    }

    /** Starts collecting microphone data in the external scope. */
    fun startRecording() {
        // The job is stored before the collection starts, so the read loop's check sees it.
        job = externalScope.launch(start = CoroutineStart.LAZY) { microphoneData.collect() }
        job?.start()
    }

    /** Cancels the microphone data collection. */
    fun stopRecording() {
        job?.cancel()
    }

    override fun onStopCapturing(): Boolean {
        Timber.d("onStopCapturing")
        engineAudioDeviceContext = null
        return true
    }

    override fun onStartRendering(audioDeviceContext: AudioDeviceContext): Boolean = false

    override fun onStopRendering(): Boolean = false

    /** Stops the AudioRecord and releases it, which frees the microphone. */
    private fun stopAudioRecord() {
        // stop throws IllegalStateException on a recorder that is not initialized; it is caught so
        // that release still runs.
        try {
            Timber.d("AudioRecord stop")
            audioRecord.stop()
        } catch (e: IllegalStateException) {
            Timber.e(e, "Failed to stop audioRecord")
        }
        audioRecord.release()
    }

    fun changeMuteState(mute: Boolean) {
        Timber.i("Update AudioProducer's muted state to: $mute")

        // The microphone mute is applied while in communication mode, and the earlier mode is
        // restored afterwards, leaving the caller's audio mode unchanged.
        val savedAudioMode = audioManager.mode
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = mute
        audioManager.mode = savedAudioMode

        isAudioMuted = mute
    }

    companion object {
        private const val BUFFERS_PER_SECOND = 100
        private const val BITS_PER_SAMPLE = 16
        private const val CALLBACK_BUFFER_SIZE_MS = 10
        private const val BUFFER_SIZE_FACTOR = 2

        /**
         * Picks the channel mask the same way the recorder does: one channel means mono, and any
         * other count means stereo.
         */
        private fun minBufferSize(sampleRate: Int, channelCount: Int): Int =
            AudioRecord.getMinBufferSize(
                sampleRate,
                if (channelCount == 1)
                    AndroidAudioFormat.CHANNEL_IN_MONO
                else
                    AndroidAudioFormat.CHANNEL_IN_STEREO,
                AndroidAudioFormat.ENCODING_PCM_16BIT
            )
    }
}
