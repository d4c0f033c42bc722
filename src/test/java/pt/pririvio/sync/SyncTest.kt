/*
 * Sync to Drive behind the licence gate: SyncRunner refuses to send without a licence, and the
 * engine it builds (the same private method, on the app's database, the storage stand-in and the
 * sign-in stand-in's tokens) uploads a project into <root>/<project>/ on the Drive stand-in; then
 * the rules of a pass: only what changed goes again, a locked database is busy, photos wait for
 * Wi-Fi, and a sent file missing on Drive is sent again by a full check.
 */
package pt.pririvio.sync

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.FileStatus
import pt.pririvio.sync.data.Settings
import pt.pririvio.sync.destination.DriveRestClient
import pt.pririvio.sync.sync.SyncEngine
import pt.pririvio.sync.sync.SyncOptions
import pt.pririvio.sync.sync.SyncRunResult
import stubs.DriveItem
import stubs.DriveStub

@RunWith(AndroidJUnit4::class)
class SyncTest {
    /**
     * JUnit builds one instance per test, so each test gets a freshly started Drive server, which
     * is stopped in stop().
     */
    private val drive = DriveStub().start()
    private lateinit var root: File

    @Before
    fun fresh() {
        freshApp()
        // The Drive client's base URL is redirected to the local server for this test and cleared
        // afterwards.
        System.setProperty(DriveRestClient.BASE_URL_PROPERTY, drive.url)
        root = readyWithProjects("P1")
        // Enables every project so that the engine's pass includes P1.
        runBlocking { app.database.projects().getAll().forEach { app.projects.setEnabled(it.id, true) } }
    }

    @After
    fun stop() {
        drive.stop()
        System.clearProperty(DriveRestClient.BASE_URL_PROPERTY)
    }

    /** The engine exactly as SyncRunner builds it for a pass. */
    private fun engine(): SyncEngine {
        val settings = current()
        // SyncRunner's private engine(Settings, String) is invoked by reflection. This gives the
        // same engine a pass uses, but skips the licence check that run() makes first.
        val build = app.syncRunner.javaClass.getDeclaredMethod("engine", Settings::class.java, String::class.java)
        build.isAccessible = true
        return build.invoke(app.syncRunner, settings, settings.projectsTreeUri) as SyncEngine
    }

    /**
     * fullCheck defaults to false, that is, an ordinary pass.
     */
    private fun pass(fullCheck: Boolean = false) = runBlocking { engine().syncEnabledProjects(SyncOptions(fullCheck)) }

    private fun states(): Map<String, FileStateEntity> = runBlocking {
        // The single project's file states, keyed by path relative to the project folder.
        app.database.fileStates().getForProject(app.database.projects().getAll().single().id).associateBy { it.relPath }
    }

    /**
     * The first non-trashed item with this name whose parents include parentId; trashed items
     * count as absent.
     */
    private fun child(parentId: String, name: String): DriveItem? =
        drive.items.values.firstOrNull { parentId in it.parents && it.name == name && !it.trashed }

    /** What Drive holds at <root>/P1/[path]. */
    private fun remote(path: String): DriveItem? {
        // Expects the folder PririVio under Drive's root and P1 inside it; either missing fails
        // the test through !!.
        val project = child(child("root", "PririVio")!!.id, "P1")!!
        val parts = path.split('/')
        // Handles at most one subfolder level: the first part names the folder and the last the
        // file, and a missing folder gives null.
        val parent = if (parts.size == 1) project else child(project.id, parts[0]) ?: return null
        return child(parent.id, parts.last())
    }

    @Test
    fun passUploadsTheProjectIntoItsDriveFolderBehindTheLicenceGate() {
        // run() refuses with NotReady for lack of a licence. The direct pass below then uploads,
        // and each remote copy must equal the local bytes.
        assertEquals(SyncRunResult.NotReady, runBlocking { app.syncRunner.run(SyncOptions(fullCheck = true)) })
        pass(fullCheck = true)
        for (path in listOf("surveydata.db", "config.job", "Data/a.rw5", "Images/p0.jpg", "Images/p1.jpg")) {
            assertArrayEquals(path, File(root, "P1/$path").readBytes(), remote(path)!!.content)
            assertEquals(FileStatus.SYNCED, states().getValue(path).status)
        }
        assertTrue(runBlocking { app.database.projects().getAll().single().lastSyncAt } != null)
    }

    @Test
    fun secondPassSendsOnlyWhatChanged() {
        pass()
        val first = states()
        // Makes the second upload time strictly later than the first on a millisecond clock.
        Thread.sleep(5)
        // Both the content and the modification time change, the time moved two seconds forward.
        File(root, "P1/config.job").apply { writeText("job changed"); setLastModified(lastModified() + 2_000) }
        pass()
        val second = states()
        assertEquals("job changed", remote("config.job")!!.content!!.decodeToString())
        assertTrue(second.getValue("config.job").lastUploadedAt!! > first.getValue("config.job").lastUploadedAt!!)
        // Unchanged files keep the same lastUploadedAt, showing they were not sent again.
        for (path in listOf("surveydata.db", "Data/a.rw5", "Images/p0.jpg")) {
            assertEquals(path, first.getValue(path).lastUploadedAt, second.getValue(path).lastUploadedAt)
        }
    }

    @Test
    fun lockedDatabaseIsRecordedAsBusyAndTheRestIsSent() {
        // A journal file beside the database marks an open transaction; project() deletes that
        // file, so it exists only in this test.
        File(root, "P1/surveydata.db-journal").writeText("open transaction")
        pass()
        val db = states().getValue("surveydata.db")
        assertEquals(FileStatus.ERROR, db.status)
        assertEquals(app.getString(R.string.error_db_busy), db.lastError)
        assertEquals(FileStatus.SYNCED, states().getValue("config.job").status)
        // The database's busy error is also copied to the project's lastError.
        assertEquals(db.lastError, runBlocking { app.database.projects().getAll().single().lastError })
    }

    @Test
    fun photosWaitForWifiWhenPhotosOnlyOnWifiIsSet() {
        // The result shows this pass counts as not on Wi-Fi, so photos are held back while other
        // files go.
        settings { setPhotosOnlyOnWifi(true) }
        val result = pass()
        assertTrue(result.photosWaitingForWifi)
        val photo = states().getValue("Images/p0.jpg")
        assertEquals(FileStatus.PENDING, photo.status)
        assertEquals(app.getString(R.string.file_waiting_wifi), photo.lastError)
        assertEquals(null, remote("Images/p0.jpg"))
        assertEquals(FileStatus.SYNCED, states().getValue("Data/a.rw5").status)
    }

    @Test
    fun fullCheckSendsAgainWhatDriveNoLongerHolds() {
        pass()
        // Trashed items stay in the server's map, but child() skips them, so they read as gone.
        remote("config.job")!!.trashed = true
        remote("surveydata.db")!!.trashed = true
        // An ordinary pass does not look the files up on Drive again, so they stay missing.
        pass()
        assertTrue(remote("config.job") == null && remote("surveydata.db") == null)
        // A full check finds the missing copies and sends both again with the local content.
        pass(fullCheck = true)
        assertEquals("job P1", remote("config.job")!!.content!!.decodeToString())
        assertArrayEquals(File(root, "P1/surveydata.db").readBytes(), remote("surveydata.db")!!.content)
    }
}
