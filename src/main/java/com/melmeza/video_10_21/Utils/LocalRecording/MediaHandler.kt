/*
 * Records a WebRTC video track and a separately supplied audio flow into an MP4 file in the app's
 * files directory, using two asynchronous MediaCodec encoders and a MediaMuxer. Frames arrive
 * through onFrame and are drawn with EGL onto the video encoder's input surface. Audio chunks are
 * copied into input buffers whose indices the audio callback hands over through a channel. Encoded
 * output goes through muxVideo and muxAudio; buffers that appear before both output formats are
 * known are queued, then written once setupMuxer starts the muxer. start configures and starts the
 * encoders, close sends end-of-stream to both, and waitForCompletion waits for both to report it,
 * tears everything down, resets per-recording state and publishes Finished.
 */
package com.melmeza.video_10_21.Utils.LocalRecording

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG
import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaCodec.BufferInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.melmeza.video_10_21.Data.UserPreferencesRepository
import com.melmeza.video_10_21.Models.VideoBroadcasting.LocalRecording.VideoFormat
import com.melmeza.video_10_21.Utils.Utils
import com.twilio.video.AudioFormat
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber
import tvi.webrtc.EglBase
import tvi.webrtc.GlRectDrawer
import tvi.webrtc.VideoFrame
import tvi.webrtc.VideoFrameDrawer
import tvi.webrtc.VideoSink

/**
 * Acts as a VideoSink so it can be attached to a video track; externalScope runs every coroutine
 * this class launches, and state reports Pending, Started or Finished.
 */
class MediaHandler(
    private val context: Context,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val externalScope: CoroutineScope
) : VideoSink {

    /**
     * Fixed audio parameters, 44.1 kHz stereo, turned into the audio encoder's MediaFormat in
     * configureRecorder.
     */
    private val audioFormat: AudioFormat = AudioFormat(AudioFormat.AUDIO_SAMPLE_RATE_44100, AudioFormat.CHANNEL_COUNT_STEREO)
    private lateinit var videoMediaFormat: MediaFormat
    private lateinit var audioMediaFormat: MediaFormat
    /**
     * Created in setupMuxer and set back to null after each recording, so every recording gets its
     * own muxer and file.
     */
    private var mediaMuxer: MediaMuxer? = null
    /**
     * Input surface of the current video encoder; eglBase's window surface is created on it, and
     * it is replaced whenever the video encoder is reconfigured.
     */
    private lateinit var surface: Surface
    private var videoCodec: MediaCodec? = null
    private var audioCodec: MediaCodec? = null

    /**
     * Set by close before end-of-stream is queued, so audio chunks still arriving from audioSource
     * are dropped. It is atomic because the audio collector runs in externalScope, not necessarily
     * on the render thread; start clears it again.
     */
    private val endOfStream = AtomicBoolean(false)
    /**
     * Must be assigned before the first start, because audioFlow reads it only once, when its lazy
     * value is first built; a null source leaves the recording with no audio input.
     */
    var audioSource: Flow<AudioData>? = null

    /**
     * Single looper thread on which EGL setup, frame drawing, encoder setup and teardown run,
     * keeping the EGL context current on one thread.
     */
    private val renderThread = HandlerThread("MediaHandlerRenderThread")
    private val renderThreadHandler: Handler
    private var renderThreadDispatcher: HandlerDispatcher

    private lateinit var eglBase: EglBase
    /**
     * Obtained through reflection with this instance as the owner, so release hands it back with
     * the same owner; null if the lookup fails.
     */
    private val eglBaseProvider: Any? = getEglBaseProvider(this)
    /**
     * Shared context for eglBase; when non-null, textures created under the provider's root
     * context can be drawn by this recorder's context.
     */
    private val eglContext: EglBase.Context? =
        if (eglBaseProvider != null) getRootEglBaseContext(eglBaseProvider) else null

    /**
     * The thread is started before the Handler is built, because a HandlerThread has no looper
     * until it runs. eglBase is created on that looper, and start posts its work to the same
     * looper afterwards, so configureRecorder finds eglBase set. CONFIG_RECORDABLE is asked for
     * because the target surface feeds a video encoder.
     */
    init {
        Timber.d("Setting up MediaHandler")
        renderThread.start()
        renderThreadHandler = Handler(renderThread.looper)
        renderThreadDispatcher = renderThreadHandler.asCoroutineDispatcher()

        externalScope.launch(renderThreadDispatcher) {
            eglBase = EglBase.create(eglContext, EglBase.CONFIG_RECORDABLE)
        }
    }

    private var audioJob: Job? = null

    /**
     * Built once, on first access, from audioSource. Each chunk is written on the render thread
     * after a free input buffer is received.
     */
    private val audioFlow: Flow<AudioData>? by lazy {
        audioSource?.onEach { audioData ->
            if (endOfStream.get()) {
                return@onEach
            }

            audioCodec?.let { audioCodec ->
                val startTime = System.nanoTime() / 1000
                externalScope.launch(renderThreadDispatcher) {
                    // The write runs here, so its errors are caught here.
                    try {
                        // Suspends until the audio encoder's callback offers a free input buffer.
                        // It throws MediaRecorderFinishedException if the channel was closed when
                        // the recording finished.
                        val audioIndex = pendingAudioEncoderInputBufferIndicesChannel.receive()

                        val inputBuffer = audioCodec.getInputBuffer(audioIndex)
                        // The whole chunk is copied in; queueInputBuffer below reports its size
                        // starting at offset 0.
                        inputBuffer?.put(audioData.data)

                        audioCodec.queueInputBuffer(
                            audioIndex,
                            0,
                            audioData.data.size,
                            startTime,
                            0
                        )
                    } catch (e: MediaCodec.CodecException) {
                        Timber.e(e, "Error while sending audio buffer to local recorder")
                        handleCodecError(audioCodec, audioMediaFormat, e)
                    } catch (e: IllegalStateException) {
                        // The codec was stopped by the end of the recording.
                        Timber.e(e, "Codec in bad state")
                    } catch (e: MediaRecorderFinishedException) {
                        // The recording ended while this write waited for an input buffer.
                        Timber.d(e.message)
                    }
                }
            }
        }?.onCompletion { error ->
            if (error == null) {
                return@onCompletion
            }

            // Cancellation is the normal end when waitForCompletion cancels audioJob, so only
            // other errors are logged.
            if (error !is CancellationException) {
                Timber.e(error, "Local audio recording completed w/ error")
            }
        }
    }

    /**
     * Pending until the first start, then Started until a recording finishes, then Finished with
     * the file details; the next start moves it back to Started.
     */
    private val _state: MutableStateFlow<LocalRecordingState> =
        MutableStateFlow(LocalRecordingState.Pending)
    val state: StateFlow<LocalRecordingState> = _state.asStateFlow()

    private lateinit var localRecordingStartTimestamp: Date
    private lateinit var localFileName: String
    private lateinit var filePath: String

    /**
     * Configure and start the media recorder and
     * encoder for local recording
     */
    private suspend fun configureRecorder() {
        // Takes only the first emitted preference, so a later preference change applies from the
        // next recording. The current screen orientation is passed along with size and frame rate.
        val videoFormat = userPreferencesRepository.videoFormatPreferences
            .map { preferredFormat ->
                VideoFormat(
                    preferredFormat.dimensions.width,
                    preferredFormat.dimensions.height,
                    preferredFormat.framerate,
                    context.resources.configuration.orientation
                )
            }
            .first()

        videoMediaFormat = VideoEncoderUtil.createVideoFormat(videoFormat)
        audioMediaFormat = AudioEncoderUtil.createAudioFormat(audioFormat)

        // On a second recording, the previous EGL window surface must be released before a new one
        // is created on the new encoder's surface.
        if (::surface.isInitialized) {
            eglBase.releaseSurface()
        }

        val createdVideoCodec = VideoEncoderUtil.createVideoEncoder(videoMediaFormat)
        // The surface comes from the encoder that reads it. Frames drawn onto it through eglBase
        // become the video input, which is why the video callback ignores input buffers.
        surface = createdVideoCodec.createInputSurface()
        videoCodec = createdVideoCodec

        // makeCurrent binds the context to this thread, the render thread, where later frame
        // drawing runs.
        eglBase.createSurface(surface)
        eglBase.makeCurrent()

        audioCodec = AudioEncoderUtil.createAudioEncoder(audioMediaFormat)

        // onOutputFormatChanged fires once an encoder knows its output format; setupMuxer waits
        // until both encoders have reported before adding tracks.
        videoEncoderProcessor = object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
                // Video input comes from the input surface
            }

            override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: BufferInfo) {
                muxVideo(codec, index, info)
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
                handleCodecError(codec, videoMediaFormat, e)
            }

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                encoderOutputVideoFormat = format
                setupMuxer()
            }
        }
        audioEncoderProcessor = object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
                // Free input indices are queued for the audioFlow writers and for queueEos;
                // trySend does not suspend inside the callback.
                pendingAudioEncoderInputBufferIndicesChannel.trySend(index)
            }

            override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: BufferInfo) {
                muxAudio(codec, index, info)
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
                handleCodecError(codec, audioMediaFormat, e)
            }

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                encoderOutputAudioFormat = format
                setupMuxer()
            }
        }

        videoCodec?.setCallback(videoEncoderProcessor)
        audioCodec?.setCallback(audioEncoderProcessor)

        // Relies on start having set localRecordingStartTimestamp before calling this.
        Timber.i("Starting local recording: ${simpleDateFormat.format(localRecordingStartTimestamp)}")
        // Each recording gets a random file name. filePath is set before the codecs start, so it
        // exists when the first format change reaches setupMuxer.
        localFileName = "${UUID.randomUUID()}.mp4"
        filePath = "${context.filesDir}/$localFileName"

        // Starting the encoders last means no callback can fire before the callbacks, file path
        // and surface are in place.
        videoCodec?.start()
        audioCodec?.start()
    }

    private val simpleDateFormat = SimpleDateFormat("M/dd/yy h:mm a", Locale.US)
    /**
     * True only between setupMuxer starting the muxer and the reset in waitForCompletion; while it
     * is false, output buffers are queued instead of written.
     */
    private var isMuxing = false

    private lateinit var videoEncoderProcessor: MediaCodec.Callback
    private lateinit var audioEncoderProcessor: MediaCodec.Callback

    /**
     * Indices returned by addTrack; null until the muxer starts, and a buffer is not written while
     * its track index is null.
     */
    private var videoTrackIndex: Int? = null
    private var audioTrackIndex: Int? = null

    private var encoderOutputAudioFormat: MediaFormat? = null
    private var encoderOutputVideoFormat: MediaFormat? = null

    /**
     * A var because the channel is closed at the end of each recording and replaced. Waiting
     * writers then fail, and the next recording starts with an empty channel.
     */
    private var pendingAudioEncoderInputBufferIndicesChannel = Channel<Int>(BUFFERED)
    /**
     * Index and BufferInfo pairs for output buffers produced before the muxer started; they stay
     * unreleased in the codec until setupMuxer drains them.
     */
    private val pendingVideoEncoderOutputBufferIndices = LinkedList<Pair<Int, BufferInfo>>()
    private val pendingAudioEncoderOutputBufferIndices = LinkedList<Pair<Int, BufferInfo>>()

    /**
     * Completed once an output buffer carrying the end-of-stream flag has been handled. Recreated
     * after each recording, because a deferred completes only once.
     */
    private var audioCompleted = CompletableDeferred<Unit>()
    private var videoCompleted = CompletableDeferred<Unit>()

    /**
     * -1 means no audio sample has been written yet in this recording.
     */
    private var lastAudioPresentationTime = -1L

    /**
     * Helper function to mux the video
     */
    private fun muxVideo(encoder: MediaCodec, index: Int, bufferInfo: BufferInfo) {
        // Before the muxer starts, the buffer is kept and not released, so setupMuxer can hand it
        // back here once writing is possible.
        if (!isMuxing) {
            Timber.d("Muxer not started yet, saving ready output buffer index: $index")
            pendingVideoEncoderOutputBufferIndices.add(Pair(index, bufferInfo))
            return
        }

        val encodedData = prepareOutputBuffer(index, encoder, bufferInfo)
        // Empty buffers, codec-config buffers and buffers without a track are not written, but
        // they are still released below.
        if (bufferInfo.size != 0 && encodedData != null && videoTrackIndex != null) {
            val videoTrackIndex = requireNotNull(videoTrackIndex)

            // Low storage starts the end-of-stream sequence through close; once endOfStream is
            // set, later calls to close return at once.
            if (Utils.isLowStorage()) {
                Timber.w("Storage too low, ending local recording capture")
                close(false)
            }

            try {
                mediaMuxer?.writeSampleData(videoTrackIndex, encodedData, bufferInfo)
            } catch (e: IllegalStateException) {
                Timber.e(e, "Error writing to muxer")
            }
        }

        // Every output buffer is handed back to the encoder whether or not it was written, so the
        // encoder can reuse it.
        videoCodec?.releaseOutputBuffer(index, false)

        // The end-of-stream flag can arrive on an empty buffer; it is checked after the release
        // and completes videoCompleted, which waitForCompletion awaits.
        if (bufferInfo.flags and BUFFER_FLAG_END_OF_STREAM != 0) {
            Timber.d("Codec detected EoS, marking video encoder done...")
            videoCompleted.complete(Unit)
        }
    }

    /**
     * Helper function to mux the audio
     */
    private fun muxAudio(encoder: MediaCodec, index: Int, bufferInfo: BufferInfo) {
        if (!isMuxing) {
            Timber.d("Muxer not started yet, saving ready output buffer index: $index")
            pendingAudioEncoderOutputBufferIndices.add(Pair(index, bufferInfo))
            return
        }

        val encodedData = prepareOutputBuffer(index, encoder, bufferInfo)
        if (bufferInfo.size != 0 && encodedData != null && audioTrackIndex != null) {
            val audioTrackIndex = requireNotNull(audioTrackIndex)

            if (Utils.isLowStorage()) {
                Timber.w("Storage too low, ending local recording capture")
                close(false)
            }

            try {
                // The when keeps the highest timestamp seen. For example, after 1000, a buffer at
                // 1200 raises it to 1200 and is written; a later one at 1100 leaves it at 1200,
                // fails the check below and is skipped. Audio samples therefore reach the muxer in
                // non-decreasing time order.
                when {
                    lastAudioPresentationTime == -1L ->
                        lastAudioPresentationTime = bufferInfo.presentationTimeUs
                    lastAudioPresentationTime < bufferInfo.presentationTimeUs ->
                        lastAudioPresentationTime = bufferInfo.presentationTimeUs
                }

                if (lastAudioPresentationTime <= bufferInfo.presentationTimeUs)
                    mediaMuxer?.writeSampleData(audioTrackIndex, encodedData, bufferInfo)
            } catch (e: IllegalStateException) {
                Timber.e(e, "Error writing to muxer")
            }
        }

        audioCodec?.releaseOutputBuffer(index, false)

        if (bufferInfo.flags and BUFFER_FLAG_END_OF_STREAM != 0) {
            Timber.d("Codec detected EoS, marking audio encoder done...")
            audioCompleted.complete(Unit)
        }
    }

    /**
     * Start the media recorder and encoder
     */
    fun start() {
        // Posted to the render thread after eglBase's creation. The timestamp is set before
        // configureRecorder logs it, and Started is emitted last, so frames are drawn only once
        // the encoder surface is current.
        externalScope.launch(renderThreadDispatcher) {
            localRecordingStartTimestamp = Date()

            configureRecorder()
            startAudioJob()

            endOfStream.set(false)

            _state.tryEmit(LocalRecordingState.Started)
        }
    }

    /**
     * Waits for the local recording to finish and cleans up
     */
    private fun waitForCompletion(release: Boolean): DisposableHandle =
        externalScope.launch(renderThreadDispatcher) {
            // Release resources only after both encoders have seen the EoS signal
            Timber.i("Waiting for EoS signal to be detected by codecs...")
            // Suspends this render-thread coroutine, leaving the thread free for frame work and
            // for the audio end-of-stream write in queueEos.
            awaitAll(videoCompleted, audioCompleted)
            Timber.i("EoS signal was detected. Cleaning up codecs and buffers...")

            videoCodec?.stop()
            videoCodec?.release()
            // The encoder's input surface goes with it.
            surface.release()

            audioCodec?.stop()
            audioCodec?.release()

            // The muxer is stopped only after both encoders, once each has passed its
            // end-of-stream buffer through the mux path.
            mediaMuxer?.stop()
            mediaMuxer?.release()

            // The steps below return the fields to their starting values, so start can run again
            // on this instance.
            videoCodec = null
            audioCodec = null
            mediaMuxer = null

            pendingAudioEncoderOutputBufferIndices.clear()
            pendingVideoEncoderOutputBufferIndices.clear()

            // Closing with this cause makes any writer still suspended in receive throw
            // MediaRecorderFinishedException, which the audio write catches.
            pendingAudioEncoderInputBufferIndicesChannel.close(MediaRecorderFinishedException())
            pendingAudioEncoderInputBufferIndicesChannel = Channel(BUFFERED)

            isMuxing = false
            encoderOutputAudioFormat = null
            encoderOutputVideoFormat = null
            lastAudioPresentationTime = -1
            audioCompleted = CompletableDeferred()
            videoCompleted = CompletableDeferred()

            videoTrackIndex = null
            audioTrackIndex = null

            // Cancelling ends audioFlow with a CancellationException, which its onCompletion does
            // not log.
            audioJob?.cancel()
            audioJob = null

            val localRecordingEndTimestamp = Date()
            Timber.i("Local recording is complete - ${simpleDateFormat.format(localRecordingEndTimestamp)}")

            // endedFromLowStorage reflects storage at finish time, not whether low storage was
            // what triggered the close.
            _state.tryEmit(
                LocalRecordingState.Finished(
                    fileName = localFileName,
                    startTime = localRecordingStartTimestamp,
                    endTime = localRecordingEndTimestamp,
                    endedFromLowStorage = Utils.isLowStorage()
                )
            )

            // When close was called with release, EGL and the render thread are released only
            // after this cleanup has run on that thread.
            if (release) {
                this@MediaHandler.release()
            }
        }.invokeOnCompletion { error ->
            if (error != null) {
                Timber.e(error)
            }
        }

    /**
     * Starts collecting the audio flow
     */
    private fun startAudioJob() {
        // Left null when audioSource was null, so there is no audio job to cancel later.
        audioJob = audioFlow?.launchIn(externalScope)
    }

    /**
     * Releases the EGL resources and stops the render thread
     */
    fun release() {
        // A failure in eglBase.release is logged; the finally block still returns the provider and
        // quits the looper, after which nothing more posted to the render thread runs.
        try {
            eglBase.release()
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            eglBaseProvider?.let { releaseEglBaseProvider(it, this) }

            renderThread.quit()

            Timber.d("MediaHandler cleanup done")
        }
    }

    /**
     * Created on first draw, which happens on the render thread.
     */
    private val frameDrawer: VideoFrameDrawer by lazy {
        VideoFrameDrawer()
    }

    private val drawer = GlRectDrawer()

    /**
     * Webrtc video sink
     */
    override fun onFrame(frame: VideoFrame) {
        // The frame is retained because it is used later on the render thread;
        // renderFrameOnRenderThread releases it in every case, balancing this retain.
        frame.retain()
        externalScope.launch(renderThreadDispatcher) {
            renderFrameOnRenderThread(frame)
        }
    }

    /**
     * Creates the muxer once both encoders have reported their output format,
     * then writes the output buffers that arrived before it was started
     */
    private fun setupMuxer() {
        Timber.d("Setup muxer called")
        // Runs once per recording. Both output formats are needed, because every track must be
        // added before MediaMuxer.start.
        if (!isMuxing && encoderOutputAudioFormat != null && encoderOutputVideoFormat != null) {
            if (mediaMuxer == null) {
                mediaMuxer = MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            }

            videoTrackIndex = encoderOutputVideoFormat?.let { mediaMuxer?.addTrack(it) }
            audioTrackIndex = encoderOutputAudioFormat?.let { mediaMuxer?.addTrack(it) }

            Timber.d("Muxer starting!")
            mediaMuxer?.start()
            isMuxing = true

            Timber.d("Draining video output buffer")
            // Pending buffers are replayed in arrival order through muxVideo, which now writes and
            // releases each one, since isMuxing is true.
            while (true) {
                val (index, info) = pendingVideoEncoderOutputBufferIndices.poll() ?: break
                videoCodec?.let { muxVideo(it, index, info) }
            }
            Timber.d("Draining video buffer complete")

            Timber.d("Draining audio output buffer")
            while (true) {
                val (index, info) = pendingAudioEncoderOutputBufferIndices.poll() ?: break
                audioCodec?.let { muxAudio(it, index, info) }
            }
            Timber.d("Draining audio buffer complete")
        }
    }

    /**
     * Restarts the codec after a recoverable or non-transient error
     */
    private fun handleCodecError(codec: MediaCodec, format: MediaFormat, e: MediaCodec.CodecException) {
        Timber.e(e)
        // A recoverable error needs only a stop before reconfiguring; a non-recoverable,
        // non-transient one needs a reset; a transient error is only logged.
        if (e.isRecoverable) {
            codec.stop()
            restartCodec(codec, format)
        } else if (!e.isTransient) {
            codec.reset()
            restartCodec(codec, format)
        }
    }

    /**
     * Configures and starts a stopped or reset [codec] again. A reset codec has lost its callback,
     * and a reconfigured video encoder takes its frames on a new input surface, so both are given
     * again before the start.
     */
    private fun restartCodec(codec: MediaCodec, format: MediaFormat) {
        // The callback is chosen by identity: any codec other than the current videoCodec gets the
        // audio callback.
        codec.setCallback(if (codec == videoCodec) videoEncoderProcessor else audioEncoderProcessor)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        if (codec == videoCodec) {
            // The old EGL surface and input surface belong to the previous configuration, so both
            // are released before the new surface is created and made current.
            eglBase.releaseSurface()
            surface.release()
            surface = codec.createInputSurface()
            eglBase.createSurface(surface)
            eglBase.makeCurrent()
        }
        codec.start()
    }

    /**
     * Pending and Finished both count as not recording.
     */
    fun isLocalRecordingInProgress(): Boolean = state.value == LocalRecordingState.Started

    /**
     * Draws upcoming [VideoFrame] onto our [surface] using an OpenGL context.
     */
    private fun renderFrameOnRenderThread(frame: VideoFrame) {
        // Prevent draw after the recording stopped
        if (LocalRecordingState.Started == state.value) {
            try {
                // Draws the frame to fill the encoder's configured width and height from 0,0, with
                // no extra render matrix.
                frameDrawer.drawFrame(
                    frame,
                    drawer,
                    null,
                    0,
                    0,
                    videoMediaFormat.getInteger(MediaFormat.KEY_WIDTH),
                    videoMediaFormat.getInteger(MediaFormat.KEY_HEIGHT)
                )
            } catch (e: RuntimeException) {
                Timber.e(e, "Error calling drawFrame")
            }

            // Swapping with nanoTime submits the drawn frame to the encoder's input surface, with
            // that time as its presentation stamp.
            eglBase.swapBuffers(System.nanoTime())
        }

        // Released even when nothing was drawn, matching the retain in onFrame.
        frame.release()
    }

    /**
     * Returns the byte buffer for the encoded buffer if it can be muxed
     */
    private fun prepareOutputBuffer(
        bufferId: Int,
        encoder: MediaCodec,
        bufferInfo: BufferInfo
    ): ByteBuffer? {
        // Codec-config buffers are not written as samples; the output format passed to addTrack
        // carries that configuration.
        if (bufferInfo.flags and BUFFER_FLAG_CODEC_CONFIG != 0) {
            Timber.d("Config detected, ignoring...")
            return null
        }

        val encodedData =
            try {
                encoder.getOutputBuffer(bufferId)
            } catch (e: IllegalStateException) {
                Timber.e(e, "Codec in bad state when getting output buffer")
                null
            }

        // Narrows the buffer to its valid bytes: offset 16 and size 1024 give position 16 and
        // limit 1040.
        encodedData?.position(bufferInfo.offset)
        encodedData?.limit(bufferInfo.offset + bufferInfo.size)

        return encodedData
    }

    /**
     * Initiates a graceful shutdown of the local recording
     */
    fun close(release: Boolean) {
        // A call outside a running recording, or after a stop has begun, does nothing except the
        // optional release.
        if (!isLocalRecordingInProgress() || endOfStream.get()) {
            if (release) {
                release()
            }

            return
        }

        Timber.i("Local recording stop requested")

        // endOfStream is set first so audioFlow stops queueing data. waitForCompletion is posted
        // before queueEos's audio step; on the single render thread it suspends in awaitAll, so
        // that step can still run.
        endOfStream.set(true)
        waitForCompletion(release)
        queueEos()
    }

    /**
     * Sends the EoS signal to codecs
     */
    private fun queueEos() {
        Timber.i("Sending EoS signal for video")

        try {
            // The video encoder takes input from a surface, so end of stream is signalled on the
            // surface input rather than through an input buffer.
            videoCodec?.signalEndOfInputStream()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }

        externalScope.launch(renderThreadDispatcher) {
            Timber.d("Getting audio index for end of stream")
            // The audio end-of-stream signal is an empty input buffer carrying the flag, so it
            // waits for the next free index from the audio callback.
            val audioIndex = pendingAudioEncoderInputBufferIndicesChannel.receive()
            Timber.d("audio index found")

            try {
                Timber.i("Sending EoS signal for audio")
                audioCodec?.queueInputBuffer(
                    audioIndex,
                    0,
                    0,
                    0L,
                    BUFFER_FLAG_END_OF_STREAM
                )
            } catch (e: IllegalStateException) {
                Timber.e(e, "Codec in bad state")
            }
        }
    }

    /**
     * Obtains the Twilio EglBaseProvider instance for [owner] through reflection
     */
    private fun getEglBaseProvider(owner: Any): Any? {
        // Any failure, including a missing class or method, is printed and leaves null; eglContext
        // is then null and release skips the provider.
        var provider: Any? = null
        try {
            val eglBaseProviderClass = Class.forName("com.twilio.video.EglBaseProvider")
            val instanceMethod = eglBaseProviderClass.getDeclaredMethod(
                "instance",
                Any::class.java
            )
            instanceMethod.isAccessible = true
            provider = instanceMethod.invoke(null, owner)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return provider
    }

    /**
     * Reads the root EGL context from the provider through reflection
     */
    private fun getRootEglBaseContext(eglBaseProvider: Any): EglBase.Context? {
        try {
            // Reads the private rootEglBase field and calls getEglBaseContext on it; any of the
            // caught reflection failures gives null.
            val rootEglBaseField = eglBaseProvider.javaClass.getDeclaredField("rootEglBase")
            rootEglBaseField.isAccessible = true
            val rootEglBase = rootEglBaseField.get(eglBaseProvider)
            val getContextMethod = rootEglBase.javaClass.getDeclaredMethod("getEglBaseContext")
            getContextMethod.isAccessible = true
            return getContextMethod.invoke(rootEglBase) as EglBase.Context
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Releases [owner]'s hold on the provider through reflection
     */
    private fun releaseEglBaseProvider(eglBaseProvider: Any, owner: Any) {
        try {
            // Calls release(Object) with the same owner that was passed to instance.
            val releaseMethod = eglBaseProvider.javaClass.getDeclaredMethod("release", Any::class.java)
            releaseMethod.isAccessible = true
            releaseMethod.invoke(eglBaseProvider, owner)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Values published through state: Finished carries the file name in filesDir along with the
     * start and end times of that recording.
     */
    sealed class LocalRecordingState {
        object Pending : LocalRecordingState()
        object Started : LocalRecordingState()
        data class Finished(
            val fileName: String,
            val startTime: Date,
            val endTime: Date,
            val endedFromLowStorage: Boolean
        ) : LocalRecordingState()
    }

    /**
     * Thrown from receive to writers waiting on the audio input channel when waitForCompletion
     * closes it.
     */
    class MediaRecorderFinishedException(reason: String = "Channel closed from completed recording") :
        Throwable(reason)

}
