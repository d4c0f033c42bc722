/*
 * STAND-IN for the Google Drive v3 REST server, which can't be had here: the calls DriveRestClient
 * makes, served on loopback with the JDK's HTTP server and kept in memory. files.get, files.list
 * (the q clauses name =, 'id' in parents, mimeType =, trashed =; paging by pageToken), folder
 * create and metadata update, and multipart upload create and update, with md5Checksum of the
 * stored bytes, trashed and appProperties. A request without a bearer token gets 401.
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=stubs.DriveStubKt [-Dexec.args=PORT]
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One file or folder on the stand-in Drive. */
class DriveItem(
    val id: String,
    var name: String,
    val mimeType: String,
    var parents: List<String>,
    var appProperties: Map<String, String>,
    var content: ByteArray?,
    var trashed: Boolean = false,
) {
    val md5: String? get() = content?.let { bytes ->
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}

class DriveStub(port: Int = 0) {
    /** Everything stored, in creation order. */
    val items = LinkedHashMap<String, DriveItem>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): DriveStub = apply {
        server.createContext("/") { exchange -> synchronized(items) { answer(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        // Any non-empty bearer string is accepted without checking it, unlike Drive, which answers
        // 401 to a token it does not recognise.
        if (!auth.startsWith("Bearer ") || auth.length <= 7) return reply(exchange, 401, error("no token"))
        val path = exchange.requestURI.rawPath
        val params = query(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes()
        val segments = path.trim('/').split('/')
        val upload = segments.firstOrNull() == "upload"
        val id = if (segments.size == (if (upload) 5 else 4)) segments.last() else null
        val (code, json) = when {
            exchange.requestMethod == "GET" && id != null ->
                items[id]?.let { 200 to render(it) } ?: (404 to error("not found"))
            exchange.requestMethod == "GET" -> list(params)
            exchange.requestMethod == "POST" -> create(exchange, body, upload)
            exchange.requestMethod == "PATCH" && id != null -> update(exchange, id, body, upload)
            else -> 400 to error("unsupported")
        }
        reply(exchange, code, json)
    }

    private fun list(params: Map<String, String>): Pair<Int, JsonObject> {
        // Only name =, 'id' in parents, mimeType = and trashed = clauses joined by "and" are
        // understood; any other clause, such as or, not or contains, gives 400 here, where Drive
        // accepts it.
        val filters = parseQuery(params["q"].orEmpty()) ?: return 400 to error("bad q")
        val matching = items.values.filter { item -> filters.all { it(item) } }
        // The page token is a plain offset into the matching items, whereas Drive's page tokens
        // are opaque.
        val from = params["pageToken"]?.toInt() ?: 0
        val size = params["pageSize"]?.toInt() ?: 100
        val page = matching.drop(from).take(size)
        return 200 to buildJsonObject {
            put("files", JsonArray(page.map(::render)))
            if (from + size < matching.size) put("nextPageToken", (from + size).toString())
        }
    }

    private fun create(exchange: HttpExchange, body: ByteArray, upload: Boolean): Pair<Int, JsonObject> {
        val (meta, content) = if (upload) multipart(exchange, body) ?: return 400 to error("bad multipart") else body to null
        val fields = Json.parseToJsonElement(meta.decodeToString()).jsonObject
        val item = DriveItem(
            id = UUID.randomUUID().toString().replace("-", ""),
            name = fields["name"]?.jsonPrimitive?.content.orEmpty(),
            mimeType = fields["mimeType"]?.jsonPrimitive?.content ?: "application/octet-stream",
            parents = fields["parents"]?.jsonArray?.map { it.jsonPrimitive.content } ?: listOf("root"),
            appProperties = props(fields),
            content = content,
        )
        items[item.id] = item
        return 200 to render(item)
    }

    private fun update(exchange: HttpExchange, id: String, body: ByteArray, upload: Boolean): Pair<Int, JsonObject> {
        val item = items[id] ?: return 404 to error("not found")
        val (meta, content) = if (upload) multipart(exchange, body) ?: return 400 to error("bad multipart") else body to null
        val fields = if (meta.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(meta.decodeToString()).jsonObject
        fields["name"]?.let { item.name = it.jsonPrimitive.content }
        // A null value in appProperties is stored as the text "null", while Drive removes that
        // key; a trashed field in the body is ignored, so nothing here ever becomes trashed.
        if ("appProperties" in fields) item.appProperties = item.appProperties + props(fields)
        content?.let { item.content = it }
        return 200 to render(item)
    }

    private fun props(fields: JsonObject): Map<String, String> =
        fields["appProperties"]?.jsonObject?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()

    /** The metadata part and the content part of a multipart/related body. */
    private fun multipart(exchange: HttpExchange, body: ByteArray): Pair<ByteArray, ByteArray>? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")
            ?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        val text = String(body, Charsets.ISO_8859_1)
        val parts = text.split("--$boundary").drop(1).dropLast(1).map { part ->
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            content.toByteArray(Charsets.ISO_8859_1)
        }
        return if (parts.size == 2) parts[0] to parts[1] else null
    }

    /** The clauses of a Drive query joined by "and", each as a test on an item; null if unknown. */
    private fun parseQuery(q: String): List<(DriveItem) -> Boolean>? {
        val quoted = """'((?:[^'\\]|\\.)*)'"""
        val clauses = listOf<Pair<Regex, (MatchResult) -> (DriveItem) -> Boolean>>(
            Regex("name = $quoted") to { m -> { it.name == unquote(m.groupValues[1]) } },
            Regex("$quoted in parents") to { m -> { unquote(m.groupValues[1]) in it.parents } },
            Regex("mimeType = $quoted") to { m -> { it.mimeType == unquote(m.groupValues[1]) } },
            Regex("trashed = (true|false)") to { m -> { it.trashed == m.groupValues[1].toBoolean() } },
        )
        val filters = mutableListOf<(DriveItem) -> Boolean>()
        var rest = q.trim()
        while (rest.isNotEmpty()) {
            val (match, build) = clauses.firstNotNullOfOrNull { (regex, build) ->
                regex.matchAt(rest, 0)?.let { it to build }
            } ?: return null
            filters += build(match)
            rest = rest.substring(match.range.last + 1).trim().removePrefix("and").trim()
        }
        return filters
    }

    private fun unquote(value: String) = value.replace("\\'", "'").replace("\\\\", "\\")

    /**
     * The fields parameter is ignored and every field is always returned, while Drive by default
     * returns only id, name, mimeType and kind.
     */
    private fun render(item: DriveItem) = buildJsonObject {
        put("id", item.id)
        put("name", item.name)
        put("mimeType", item.mimeType)
        put("parents", JsonArray(item.parents.map(::JsonPrimitive)))
        item.md5?.let { put("md5Checksum", it) }
        put("trashed", item.trashed)
        put("appProperties", JsonObject(item.appProperties.mapValues { JsonPrimitive(it.value) }))
    }

    /**
     * Drive puts an object with code and message under error; here error is a plain string.
     */
    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun reply(exchange: HttpExchange, code: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Runs the stand-in on loopback until the process is stopped. */
fun main(args: Array<String>) {
    val stub = DriveStub(args.firstOrNull()?.toInt() ?: 8089).start()
    println("Drive stand-in at ${stub.url} (-Dpririvio.drive.url=${stub.url})")
    Thread.currentThread().join()
}
