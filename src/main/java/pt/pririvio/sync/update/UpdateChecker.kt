package pt.pririvio.sync.update

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import pt.pririvio.sync.storage.fileDigest

/**
 * Procura e descarrega atualizações anunciadas pelo ficheiro de versão em [versionFileUrl].
 *
 * Só se aceitam APKs em HTTPS, ou em HTTP quando o próprio ficheiro de versão também é servido em HTTP
 * — ver [isAllowedApkUrl]. Depois, verifica-se o [UpdateInfo.sha256] publicado antes de devolver o APK.
 */
class UpdateChecker(
    private val http: OkHttpClient,
    private val versionFileUrl: String,
    private val currentVersionCode: Int,
    /** Onde guardar o APK descarregado; a pasta é apagada antes de cada download. */
    private val downloadDir: File,
) {
    private val json = Json { ignoreUnknownKeys = true }

    /** Devolve o anúncio se houver uma versão mais recente que a instalada, senão `null` (já em dia). */
    suspend fun findUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        val body = http.newCall(Request.Builder().url(versionFileUrl).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("Resposta ${resp.code} ao procurar atualizações")
            resp.body?.string().orEmpty()
        }
        val info = try {
            json.decodeFromString(UpdateInfo.serializer(), body)
        } catch (e: SerializationException) {
            throw IOException("Ficheiro de versão inválido", e)
        }
        info.takeIf { it.versionCode > currentVersionCode }
    }

    /** Descarrega o APK anunciado, verifica o SHA-256, e devolve o ficheiro (pronto a instalar). */
    suspend fun download(info: UpdateInfo): File = withContext(Dispatchers.IO) {
        if (!isAllowedApkUrl(info.apkUrl, versionFileUrl)) {
            throw IOException("Endereço de atualização não permitido")
        }
        downloadDir.deleteRecursively()
        downloadDir.mkdirs()
        val target = File(downloadDir, "pririvio-sync-${info.versionCode}.apk")
        http.newCall(Request.Builder().url(info.apkUrl).build()).execute().use { resp ->
            val body = resp.body
            if (!resp.isSuccessful || body == null) throw IOException("Resposta ${resp.code} ao descarregar a atualização")
            FileOutputStream(target).use { output -> body.byteStream().copyTo(output) }
        }
        // Um APK que não corresponda ao SHA-256 anunciado é apagado e recusado.
        val actual = fileDigest(target, "SHA-256")
        if (!actual.equals(info.sha256.trim(), ignoreCase = true)) {
            target.delete()
            throw IOException("A atualização descarregada não corresponde ao SHA-256 publicado")
        }
        target
    }

    companion object {
        private const val DAY_MS = 24L * 60 * 60 * 1000

        /**
         * Aceita o APK em HTTPS, ou em HTTP quando o ficheiro de versão também não é HTTPS; recusa
         * endereços que não sejam HTTP(S) válidos.
         */
        fun isAllowedApkUrl(apkUrl: String, versionFileUrl: String): Boolean {
            val apk = apkUrl.toHttpUrlOrNull() ?: return false
            if (apk.isHttps) return true
            val version = versionFileUrl.toHttpUrlOrNull() ?: return false
            return !version.isHttps
        }

        /**
         * Decide se já é altura de voltar a procurar atualizações sozinho: passaram 24h desde a última
         * verificação (ou o relógio recuou).
         */
        fun isAutoCheckDue(lastCheckAt: Long, now: Long): Boolean =
            now - lastCheckAt >= DAY_MS || now < lastCheckAt
    }
}
