/*
 * Calls the Drive v3 REST API over OkHttp: metadata reads, folder searches, paged listings,
 * folder creation and multipart uploads. Every request carries the bearer token from tokens; a
 * 401 answer is retried once with a refreshed token, and any other error answer becomes a
 * DriveApiException with its code and body. The base address comes from the system property
 * pririvio.drive.url, so runs on a machine without Google point it at a local stand-in.
 */
package pt.pririvio.sync.destination

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** [DriveApi] sobre a API REST v3 da Google Drive. */
class DriveRestClient(
    private val tokens: TokenProvider,
    private val http: OkHttpClient,
) : DriveApi {

    private val json = Json { ignoreUnknownKeys = true }

    private val base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).toHttpUrl()

    /** Null when Drive answers 404. */
    override suspend fun getFile(fileId: String): DriveFile? =
        try {
            json.decodeFromString(DriveFile.serializer(), send("GET", files().addPathSegment(fileId), null))
        } catch (e: DriveApiException) {
            if (e.code != 404) throw e
            null
        }

    override suspend fun findFolders(name: String, parentId: String): List<DriveFile> =
        query("name = '${escape(name)}' and '${escape(parentId)}' in parents and mimeType = '$FOLDER_MIME' and trashed = false")

    override suspend fun createFolder(
        name: String,
        parentId: String,
        appProperties: Map<String, String>,
    ): DriveFile {
        val body = metadata(name, parentId, appProperties, FOLDER_MIME).toRequestBody(JSON_MIME)
        return json.decodeFromString(DriveFile.serializer(), send("POST", files(), body))
    }

    override suspend fun listFiles(parentId: String): List<DriveFile> =
        query("'${escape(parentId)}' in parents and trashed = false")

    override suspend fun createFile(
        name: String,
        parentId: String,
        appProperties: Map<String, String>,
        file: File,
        mimeType: String?,
    ): DriveFile {
        val body = multipart(metadata(name, parentId, appProperties, null), file, mimeType ?: OCTET_MIME)
        return json.decodeFromString(DriveFile.serializer(), send("POST", uploads(), body))
    }

    override suspend fun updateFile(
        fileId: String,
        name: String?,
        appProperties: Map<String, String>?,
        file: File?,
        mimeType: String?,
    ): DriveFile {
        val meta = metadata(name, null, appProperties, null)
        // Without content only the metadata changes, through the plain files endpoint.
        val (url, body) = if (file == null) {
            files().addPathSegment(fileId) to meta.toRequestBody(JSON_MIME)
        } else {
            uploads().addPathSegment(fileId) to multipart(meta, file, mimeType ?: OCTET_MIME)
        }
        return json.decodeFromString(DriveFile.serializer(), send("PATCH", url, body))
    }

    /** Every page of a files.list query. */
    private suspend fun query(q: String): List<DriveFile> {
        val found = mutableListOf<DriveFile>()
        var pageToken: String? = null
        do {
            val url = files(fields = "nextPageToken,files($FIELDS)")
                .addQueryParameter("q", q)
                .addQueryParameter("pageSize", "1000")
            pageToken?.let { url.addQueryParameter("pageToken", it) }
            val page = json.decodeFromString(DriveFileList.serializer(), send("GET", url, null))
            found += page.files
            pageToken = page.nextPageToken
        } while (pageToken != null)
        return found
    }

    private suspend fun send(method: String, url: HttpUrl.Builder, body: RequestBody?): String {
        val target = url.build()
        var answer = execute(method, target, body, tokens.token())
        if (answer.first == 401) answer = execute(method, target, body, tokens.refresh())
        val (code, text) = answer
        if (code !in 200..299) throw DriveApiException(code, text)
        return text
    }

    private suspend fun execute(method: String, url: HttpUrl, body: RequestBody?, token: String): Pair<Int, String> =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $token")
                .method(method, body)
                .build()
            http.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
        }

    /** The files endpoint, answering with [fields] of each file. */
    private fun files(fields: String = FIELDS) = base.newBuilder()
        .addPathSegments("drive/v3/files")
        .addQueryParameter("fields", fields)

    private fun uploads() = base.newBuilder()
        .addPathSegments("upload/drive/v3/files")
        .addQueryParameter("uploadType", "multipart")
        .addQueryParameter("fields", FIELDS)

    private fun metadata(
        name: String?,
        parentId: String?,
        appProperties: Map<String, String>?,
        mimeType: String?,
    ): String = buildJsonObject {
        name?.let { put("name", it) }
        mimeType?.let { put("mimeType", it) }
        parentId?.let { putJsonArray("parents") { add(JsonPrimitive(it)) } }
        appProperties?.let { props -> putJsonObject("appProperties") { props.forEach { (k, v) -> put(k, v) } } }
    }.toString()

    /** Drive's multipart/related upload: the JSON metadata, then the content. */
    private fun multipart(metadata: String, file: File, mimeType: String): RequestBody =
        MultipartBody.Builder()
            .setType("multipart/related".toMediaType())
            .addPart(metadata.toRequestBody(JSON_MIME))
            .addPart(file.asRequestBody(mimeType.toMediaType()))
            .build()

    /** Drive's query strings quote with ' and escape with \. */
    private fun escape(value: String) = value.replace("\\", "\\\\").replace("'", "\\'")

    companion object {
        /** System property with the API's base address. */
        const val BASE_URL_PROPERTY = "pririvio.drive.url"
        const val DEFAULT_BASE_URL = "https://www.googleapis.com"

        private const val FIELDS = "id,name,md5Checksum,trashed,appProperties"
        private const val FOLDER_MIME = "application/vnd.google-apps.folder"
        private const val OCTET_MIME = "application/octet-stream"
        private val JSON_MIME = "application/json; charset=UTF-8".toMediaType()
    }
}
