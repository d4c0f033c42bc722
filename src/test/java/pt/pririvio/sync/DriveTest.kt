/*
 * The Drive client and destination rules that sync rests on, against the Drive stand-in: a
 * refused token is refreshed once, error answers surface, listings follow every page, a project
 * name taken by another device gets this device's suffix, and a trashed folder is found again.
 */
package pt.pririvio.sync

import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import pt.pririvio.sync.destination.DeviceIdentity
import pt.pririvio.sync.destination.DriveApiException
import pt.pririvio.sync.destination.DriveRestClient
import pt.pririvio.sync.destination.GoogleDriveDestination
import pt.pririvio.sync.destination.RemoteIdStore
import pt.pririvio.sync.destination.TokenProvider
import pt.pririvio.sync.storage.LocalProject
import stubs.DriveItem
import stubs.DriveStub

/**
 * Runs the real Drive REST client and GoogleDriveDestination against a local Drive stub. The token
 * provider counts refreshes, and a map-backed RemoteIdStore stands in for stored remote ids. Each
 * destination call builds a new destination over the same client and map, so remote ids carry over
 * between calls unless the test clears them.
 */
class DriveTest {
    private val drive = DriveStub().start()
    private var refreshes = 0

    /** Starts with a token Drive refuses, as an expired one. */
    private val tokens = object : TokenProvider {
        private var current = ""
        override suspend fun token() = current
        // Each refresh increments the counter and makes the new value the current token, so later
        // calls use it.
        override suspend fun refresh() = "fresh-${++refreshes}".also { current = it }
    }

    /**
     * Initialisers run in order, so the stub has already started and the URL property is set
     * before the client is constructed.
     */
    private val client = System.setProperty(DriveRestClient.BASE_URL_PROPERTY, drive.url).let {
        DriveRestClient(tokens, OkHttpClient())
    }

    private val ids = object : RemoteIdStore {
        val map = HashMap<String, String>()
        override suspend fun get(key: String) = map[key]
        override suspend fun put(key: String, remoteId: String) { map[key] = remoteId }
        override suspend fun remove(key: String) { map.remove(key) }
    }

    /**
     * The device name is "Tablet-" plus the device argument, and it is the part that appears in
     * the project name's suffix.
     */
    private fun destination(device: String) = GoogleDriveDestination(client, ids, DeviceIdentity(device, "Tablet-$device"))

    @After
    fun stop() {
        // Stops the stub and clears the property, so no later test inherits this URL.
        drive.stop()
        System.clearProperty(DriveRestClient.BASE_URL_PROPERTY)
    }

    @Test
    fun refusedTokenIsRefreshedOnceAndErrorAnswersSurface() = runBlocking {
        // The first call is refused, and the single refresh that follows lets the lookup run. A
        // missing file then comes back as null.
        assertNull(client.getFile("missing"))
        assertEquals(1, refreshes)
        try {
            client.updateFile("missing", "x", null, null, null)
            fail()
        } catch (e: DriveApiException) {
            assertEquals(404, e.code)
        }
        // The count stays at 1 because the 404 is a real error answer, which surfaces as
        // DriveApiException with its code rather than triggering another refresh.
        assertEquals(1, refreshes)
    }

    @Test
    fun listingFollowsEveryPage() = runBlocking {
        val folder = client.createFolder("Muitos", "root", emptyMap())
        // Children are written straight into the stub. The listing must return all 1,001 of them.
        repeat(1_001) { drive.items["f$it"] = DriveItem("f$it", "f$it", "text/plain", listOf(folder.id), emptyMap(), ByteArray(1)) }
        assertEquals(1_001, client.listFiles(folder.id).size)
    }

    @Test
    fun takenProjectNameGetsTheDeviceSuffixAndTrashedFoldersAreFoundAgain() = runBlocking {
        val project = LocalProject("P1", "primary:P1", 0, 0)
        val theirs = destination("other").ensureProject(project)
        // Clearing the ids makes the second device find the first one's folder through Drive
        // alone, as a separate device would.
        ids.map.clear()
        val ours = destination("mine").ensureProject(project)
        assertNotEquals(theirs.folderId, ours.folderId)
        // The name "P1" is already taken, so this device's folder becomes "P1 (Tablet-mine)".
        assertEquals("P1 (Tablet-mine)", ours.remoteName)
        val file = File.createTempFile("config", ".job").apply { writeText("job") }
        destination("mine").upload(ours, "Data/a.rw5", file, "text/plain", null)
        // The folder is trashed directly in the stub, after an upload into it.
        drive.items.getValue(ours.folderId).trashed = true
        val again = destination("mine").ensureProject(project)
        // ensureProject must create a fresh folder instead of reusing the trashed one, while
        // keeping the same suffixed name.
        assertNotEquals(ours.folderId, again.folderId)
        assertEquals("P1 (Tablet-mine)", again.remoteName)
    }
}
