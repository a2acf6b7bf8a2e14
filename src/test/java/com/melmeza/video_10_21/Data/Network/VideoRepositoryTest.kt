/*
 * Tests VideoRepository against a local ApiServer started before and stopped after each test, with
 * the API setting pointed at it. goLive and tuneIn unwrap a Right response and fail with
 * ClassCastException otherwise. grant decodes a token as URL-safe Base64 JSON to read its room and
 * identity, and body parses what the server received. Each case checks the repository's result
 * against the request the server recorded: the live and viewer tokens, the wrapped transcoding
 * key, a presigned upload with progress, the completed status, the beta request and the session
 * link.
 */
package com.melmeza.video_10_21.Data.Network

import com.melmeza.video_10_21.AppStart
import android.content.Context
import apiserver.ApiServer
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.Completed
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.CompletedBody
import com.melmeza.video_10_21.Models.AsyncTasks.V2.KeyType
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchPresignedUrl
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Requests.FetchToken
import com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses.VideoConnectionResponse
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSession
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.RecordingSessionWithTwilioSids
import com.melmeza.video_10_21.Models.VideoBroadcasting.RecordingSession.TwilioSid
import com.melmeza.video_10_21.Services.EncryptionService
import com.melmeza.video_10_21.Utils.ProgressCallback
import com.melmeza.video_10_21.environmentModule
import com.melmeza.video_10_21.utilsModule
import com.melmeza.video_10_21.videoModule
import java.util.Base64
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    private val di by lazy {
        DI {
            bind<Context>() with instance(context)
            import(utilsModule)
            import(environmentModule)
            import(videoModule)
        }
    }
    private val repository by lazy { di.direct.instance<VideoRepository>() }

    @Before
    fun startServer() {
        server = ApiServer.start()
        AppStart.pointApiAt(server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The session token is the user id with an r: prefix, which the first test finds again in the
     * request payload.
     */
    private fun goLive(user: String, channel: String): VideoConnectionResponse =
        runBlocking { repository.goLive("r:$user", user, FetchToken(channel, user, listOf("H264"))) }.let { (it as Either.Right).value }

    private fun tuneIn(channel: String): VideoConnectionResponse =
        runBlocking { repository.tuneIn("r:viewer", "viewer", FetchToken(channel, "viewer", listOf("H264"))) }
            .let { (it as Either.Right).value }

    /**
     * The whole token is decoded as URL-safe Base64 JSON, so this reads the grants only of tokens
     * in that form.
     */
    private fun grant(token: String): JsonObject = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token))).asJsonObject

    private fun body(received: ApiServer.Received): JsonObject = JsonParser.parseString(String(received.body)).asJsonObject

    @Test
    fun goLiveTokenNamesTheChannelAndTheHeaderCarriesTheSession() {
        val response = goLive("alice", "12.34")

        assertTrue(response.responseIsValid())
        assertEquals("12.34", response.channelName)
        assertEquals("12.34", grant(response.token)["room"].asString)
        // The broadcaster's identity is the user id with a transmitter- prefix.
        assertEquals("transmitter-alice", grant(response.token)["identity"].asString)
        // The last request the server received must carry the same session token and user id that
        // goLive was given.
        val payload = server.received.last().payload!!
        assertEquals("r:alice", payload.sessionToken)
        assertEquals("alice", payload.userId)
    }

    @Test
    fun viewerOfALiveChannelJoinsTheBroadcastersRoom() {
        val room = goLive("alice", "12.34").channelName
        // Tuning in with the digits 1234 must land in the room that goLive created for 12.34.
        val response = tuneIn("1234")

        assertTrue(response.responseIsValid())
        assertEquals(room, grant(response.token)["room"].asString)
        assertEquals("viewer", grant(response.token)["identity"].asString)
    }

    @Test
    fun recordingIsUploadedToItsPresignedUrlAndItsStatusKept() {
        // The Right may hold null, and !! fails the test if no key came back.
        val transcodingKey = (runBlocking { repository.getPublicKey(KeyType.TRANSCODING_SERVER) } as Either.Right).value!!
        val wrapped = EncryptionService.encryptWithKeyWrap("keys", transcodingKey)
        // Only the server's private key can unwrap this, which shows the wrap used the public key
        // the repository fetched.
        assertEquals("keys", AsymmetricEncryption.decryptWithKeyWrap(wrapped, server.privateKey))

        val url = runBlocking {
            repository.fetchPresignedUrl(FetchPresignedUrl("clip.enc", "hash", "alice", "session", "2026-01-01"))
        }.let { (it as Some).value.url!! }
        // Random(1) is seeded, so the 50,000 bytes are the same on every run.
        val bytes = Random(1).nextBytes(50_000)
        var lastProgress = 0.0
        val uploaded = runBlocking {
            repository.uploadFile(url, bytes.toRequestBody(), object : ProgressCallback {
                override fun onProgress(progress: Double) {
                    lastProgress = progress
                }
            })
        }
        // uploadFile gives None on success, and the last progress reported must be exactly 100.
        assertEquals(None, uploaded)
        assertEquals(100.0, lastProgress, 0.0)
        // The PUT is found by the path that the presigned URL ends with, and its body must equal
        // the bytes sent.
        assertArrayEquals(bytes, server.received.single { it.method == "PUT" && url.endsWith(it.path) }.body)

        val status = runBlocking {
            repository.localRecordingStatus(Completed(CompletedBody("clip.enc", "hash", "alice", "session", "2026-01-01")))
        }
        assertEquals(None, status)
        // The status call is the last request the server received, and its body names the status
        // and the file.
        val kept = body(server.received.last())
        assertEquals("completed", kept["status"].asString)
        assertEquals("clip.enc", kept["data"].asJsonObject["file_name"].asString)
    }

    @Test
    fun betaRequestAndSessionLinkAreKept() {
        val beta = runBlocking { repository.requestAccessToLocalRecordingBeta("Pixel", "r:alice", "alice", "alice@example.com") }
        assertEquals(None, beta)
        assertEquals("alice", server.received.last().payload!!.userId)
        assertEquals("Pixel", body(server.received.last())["device_name"].asString)

        // One SID row links the session to participant PA1 in room RM1.
        val session = RecordingSessionWithTwilioSids(RecordingSession("session"), listOf(TwilioSid(1, "session", "PA1", "RM1")))
        assertEquals(None, runBlocking { repository.linkRecordingSession(session, "alice") })
        val link = body(server.received.last())
        assertEquals("session", link["recording_session_id"].asString)
        // The link request sends the SIDs as an array of objects with snake_case keys such as
        // room_sid.
        assertEquals("RM1", link["twilio_sids"].asJsonArray[0].asJsonObject["room_sid"].asString)
    }
}
