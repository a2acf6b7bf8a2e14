// Stand-in for the app's own HTTP API backend, which is out of reach here. A small server on the
// JDK's com.sun.net.httpserver, bound to the loopback address (127.0.0.1) on the port of the
// setting PORT_SETTING (0: any free port). It serves the endpoints of Data/Network/VideoAPI.kt,
// each from its request:
// - public-key and local-recordings/transcoding-public-key: the public half of the server's own
//   RSA key pair (made at start), as PEM;
// - the Authorization header is the key-wrapped JSON of Payload (sessionToken, userId); it is
//   unwrapped with the private half, and a missing or undecryptable one is refused (401);
// - users/go-live and users/v2/tune-in mint Twilio-stand-in tokens (URL-safe Base64, no padding,
//   of {"room":..., "identity":...}) for the channel, from the live channels and KNOWN_CHANNELS;
// - users/v2/fetch-license always refuses (403): the licence check stays in force;
// - the beta request, the presigned URL and its PUT, the recording status and the session link
//   keep what they are sent, in received.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.video_10_21.Data.Network.AsyncTasks.V2.Requests.Payload
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer private constructor(private val server: HttpServer) {

    /** One request as the server got it: payload is the unwrapped Authorization token, if any. */
    class Received(val method: String, val path: String, val payload: Payload?, val body: ByteArray)

    private val gson = Gson()
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val publicKeyPem = "-----BEGIN PUBLIC KEY-----\n" +
        Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
        "\n-----END PUBLIC KEY-----"

    /** The channel (its digits) to the user who went live on it. */
    private val broadcasters = ConcurrentHashMap<String, String>()
    private val presignedPaths = ConcurrentHashMap.newKeySet<String>()

    val baseUrl: String = "http://${server.address.hostString}:${server.address.port}/"
    val privateKey: PrivateKey = keyPair.private
    private val kept = CopyOnWriteArrayList<Received>()

    /** Every request so far, in order: what the server keeps of what it is sent. */
    val received: List<Received> get() = kept

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                try {
                    handle(it)
                } catch (e: RuntimeException) {
                    // A body that is not the JSON of its request.
                    it.answer(400, error("bad request: $e"))
                }
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val body = exchange.requestBody.readBytes()
        val token = exchange.requestHeaders.getFirst("Authorization")
        val payload = token?.let { unwrap(it) }
        kept += Received(exchange.requestMethod, path, payload, body)
        val json = { JsonParser.parseString(String(body)).asJsonObject }

        when ("${exchange.requestMethod} $path") {
            "GET public-key", "GET local-recordings/transcoding-public-key" ->
                exchange.answer(200, JsonObject().apply { addProperty("key", publicKeyPem) })
            "POST users/go-live", "POST users/v2/tune-in", "POST users/v2/fetch-license",
            "POST integrations/local-recording-feature-request" -> when {
                payload == null -> exchange.answer(401, error("unauthorized"))
                path == "users/go-live" -> exchange.answer(200, goLive(json()))
                path == "users/v2/tune-in" -> exchange.answer(200, tuneIn(json()))
                path == "users/v2/fetch-license" -> exchange.answer(403, error("no licence is granted here"))
                else -> exchange.answer(200, null)
            }
            "POST local-recordings/fetch-presigned-url" -> {
                json()["key"].asString // a request names its file
                val uploadPath = "uploads/${UUID.randomUUID()}"
                presignedPaths += uploadPath
                exchange.answer(200, JsonObject().apply { addProperty("url", baseUrl + uploadPath) })
            }
            "POST local-recordings/recording-status", "POST recordings/link-to-session" -> {
                json()
                exchange.answer(200, null)
            }
            else -> if (exchange.requestMethod == "PUT" && path in presignedPaths) {
                exchange.answer(200, null)
            } else {
                exchange.answer(404, error("not found: $path"))
            }
        }
    }

    private fun unwrap(token: String): Payload? = try {
        gson.fromJson(AsymmetricEncryption.decryptWithKeyWrap(token, privateKey), Payload::class.java)
    } catch (e: Exception) {
        null
    }

    /**
     * The channel becomes live for its first broadcaster, who may go live on it again. The
     * broadcaster's room identity says "transmitter", which is how viewers tell it apart.
     */
    private fun goLive(request: JsonObject): JsonObject {
        val channel = digits(request) ?: return error("invalid channel")
        val userId = request["user_id"].asString
        val broadcaster = broadcasters.putIfAbsent(channel, userId)
        if (broadcaster != null && broadcaster != userId) {
            return error("Channel ${dotted(channel)} already has 1 broadcaster")
        }
        return connection(channel, "transmitter-$userId")
    }

    /**
     * A channel with a passphrase asks for it (password_required) and checks it (password_valid);
     * a live or known channel gives a token; any other channel is an error.
     */
    private fun tuneIn(request: JsonObject): JsonObject {
        val channel = digits(request)
        if (channel == null || (!broadcasters.containsKey(channel) && channel !in KNOWN_CHANNELS)) {
            return error("channel_not_found")
        }
        val passphrase = KNOWN_CHANNELS[channel]
        val password = request["password"]?.takeUnless { it.isJsonNull }?.asString
        if (passphrase != null && password.isNullOrEmpty()) {
            return JsonObject().apply {
                addProperty("channel_name", dotted(channel))
                addProperty("password_required", true)
            }
        }
        if (passphrase != null && password != passphrase) {
            return JsonObject().apply {
                addProperty("channel_name", dotted(channel))
                addProperty("password_valid", false)
            }
        }
        return connection(channel, request["user_id"].asString).apply {
            if (passphrase != null) addProperty("password_valid", true)
        }
    }

    private fun connection(channel: String, identity: String) = JsonObject().apply {
        val room = dotted(channel)
        val grant = JsonObject().apply {
            addProperty("room", room)
            addProperty("identity", identity)
        }
        addProperty("token", Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(grant).toByteArray()))
        addProperty("channel_name", room)
    }

    /** The channel's digits, without its dots; null when it has anything else. */
    private fun digits(request: JsonObject): String? =
        request["channel_name"]?.asString?.replace(".", "")?.takeIf { it.isNotEmpty() && it.all(Char::isDigit) }

    /** The room name: the digits in groups of two, as the app shows a channel ("12.34.5"). */
    private fun dotted(channel: String) = channel.chunked(2).joinToString(".")

    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    private fun HttpExchange.answer(status: Int, json: JsonObject?) {
        if (json == null) {
            sendResponseHeaders(status, -1)
            return
        }
        val bytes = gson.toJson(json).toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.write(bytes)
    }

    companion object {
        const val PORT_SETTING = "video1021.api.port"

        /** The server's own channels: their digits to their passphrase (null: none). */
        private val KNOWN_CHANNELS = mapOf("1021" to null, "2468" to "open sesame")

        /** Starts a server on the loopback address and the port of PORT_SETTING. */
        fun start(): ApiServer = ApiServer(
            HttpServer.create(
                InetSocketAddress(InetAddress.getLoopbackAddress(), System.getProperty(PORT_SETTING, "0").toInt()), 0
            )
        )
    }
}
