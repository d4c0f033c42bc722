/*
 * Updates, with the version file's address pointed by its setting at a local static server: the
 * automatic check on start offers the new version, "install" downloads it, checks its SHA-256 and
 * opens the installer through the FileProvider; then the rules around it.
 */
package pt.pririvio.sync

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A temporary directory serves as the site's document root.
     */
    private val site = Files.createTempDirectory("site").toFile()
    /**
     * Counts every request the handler serves; the last test reads it.
     */
    private var requests = 0
    /**
     * Binds to loopback on port 0, so the system picks a free port; backlog 0 takes the default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests++
            val file = File(site, exchange.requestURI.path)
            val bytes = if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let(out::write) }
        }
        start()
    }
    /**
     * Built from the port the server actually bound.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * Fixed 2048-byte package whose SHA-256 publish() computes by default.
     */
    private val apk = ByteArray(2048) { it.toByte() }

    @Before
    fun fresh() {
        freshApp()
        // Points the app's version-file setting at the local server for this test only.
        System.setProperty("pririvio.update.url", "$base/version.json")
        File(site, "app.apk").writeBytes(apk)
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("pririvio.update.url")
    }

    /**
     * By default the checksum is the lowercase hex SHA-256 of apk; only the version code changes
     * between calls.
     */
    private fun publish(code: Int, sha256: String = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }) =
        File(site, "version.json").writeText(
            """{"versionCode":$code,"versionName":"1.2.0","apkUrl":"$base/app.apk","sha256":"$sha256","notes":"Correções"}""",
        )

    /**
     * listFiles() returns null while the updates folder is missing, so orEmpty() gives an empty
     * list.
     */
    private fun downloads() = File(app.cacheDir, "updates").listFiles().orEmpty().toList()

    @Test
    fun newVersionIsOfferedOnStartDownloadedCheckedAndHandedToTheInstaller() {
        // The tests expect code 13 to be offered as new, and code 12 (in the next test) to be
        // reported as current.
        publish(13)
        readyWithProjects("P1")
        launch()
        compose.eventually { assertTrue("Nova versão 1.2.0" in compose.screenTexts()) }
        compose.eventually { assertTrue("Correções" in compose.screenTexts()) }
        compose.click("Instalar")
        compose.eventually { assertEquals(1, downloads().size) }
        compose.settle()
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The downloaded file is named after the version code and handed over as a content uri
        // under updates.
        assertEquals("content://pt.pririvio.sync.files/updates/pririvio-sync-13.apk", installer.dataString)
        assertTrue(current().lastUpdateCheckAt > 0)
    }

    @Test
    fun wrongChecksumNoUpdateBrokenFileAndUnreachableServerAreReported() {
        // "00" cannot match any SHA-256 digest, so the download is rejected and no file is kept.
        publish(13, sha256 = "00")
        readyWithProjects("P1")
        launch()
        compose.eventually { assertTrue("Nova versão 1.2.0" in compose.screenTexts()) }
        compose.click("Instalar")
        // The failure message is read on the settings screen, where the manual check button lives.
        compose.click("Definições")
        compose.eventually { assertTrue(compose.screenTexts().any { it.startsWith("Falhou a atualização") }) }
        assertTrue(downloads().isEmpty())
        publish(12)
        compose.click("Procurar atualizações")
        compose.eventually { assertTrue("A app está atualizada." in compose.screenTexts()) }
        // Malformed JSON gives its own message, separate from network failures.
        File(site, "version.json").writeText("{ not json")
        compose.click("Procurar atualizações")
        compose.eventually { assertTrue("Falhou a atualização: Ficheiro de versão inválido" in compose.screenTexts()) }
        // With the server stopped, the check fails with a message other than the invalid-file one.
        server.stop(0)
        compose.click("Procurar atualizações")
        compose.eventually { assertTrue(compose.screenTexts().any { it.startsWith("Falhou a atualização") && it != "Falhou a atualização: Ficheiro de versão inválido" }) }
    }

    @Test
    fun automaticCheckSkipsTheNetworkWithinADay() {
        publish(13)
        readyWithProjects("P1")
        // A check a minute ago is within a day, so the automatic check on start makes no request
        // at all.
        settings { setLastUpdateCheckAt(System.currentTimeMillis() - 60_000) }
        launch()
        compose.settle()
        assertEquals(0, requests)
        assertFalse("Nova versão 1.2.0" in compose.screenTexts())
    }
}
