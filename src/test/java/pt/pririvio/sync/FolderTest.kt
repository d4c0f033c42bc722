/*
 * The projects folder, the list, a project's detail and the log, from the app's start with the
 * storage stand-in: the system pickers' answers are played by the test.
 */
package pt.pririvio.sync

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.FileStatus
import pt.pririvio.sync.data.LogEntity
import stubs.StubDocumentsProvider

/** A tall screen, so that the list below the buttons shows every project. */
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(AndroidJUnit4::class)
class FolderTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    /** Plays the system picker's part: answers the last launched picker with [uri]. */
    private fun ActivityScenario<MainActivity>.answerPicker(uri: Uri) {
        // Hands the intent of the last startActivityForResult back to the activity with RESULT_OK
        // and the uri as its data, as a picker would.
        val activity = shadowOf(activity())
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Settles so that the screen already reflects the answer when the caller reads it.
        compose.settle()
    }

    /** The wizard's folder step, for a signed-in user who put activation off. */
    private fun wizardAtFolderStep(): ActivityScenario<MainActivity> {
        // Terms are accepted and the user is signed in, but there is no key and no folder. "Mais
        // tarde" skips the activation step, and "Escolher pasta" then launches the folder picker
        // that answerPicker replies to.
        settings { acceptTerms(1, 1L); setSignedIn("ana@example.com") }
        val scenario = launch()
        compose.click("Mais tarde")
        compose.click("Escolher pasta")
        return scenario
    }

    /**
     * Keyed by local name; if two projects shared a name, associateBy would keep only the last.
     */
    private fun projects() = runBlocking { app.database.projects().getAll() }.associateBy { it.localName }

    @Test
    fun pickedFolderIsCheckedSavedScannedAndListed() {
        // Alfa (two photos) and Beta are survey projects. Notas is a bare folder, and the expected
        // count of two shows that it is not taken as a project.
        val root = File(storage(), "Projects")
        project(root, "Alfa", photos = 2)
        project(root, "Beta")
        File(root, "Notas").mkdirs()
        val scenario = wizardAtFolderStep()
        // The count is shown straight after the pick, before the folder is saved with "Usar esta
        // pasta".
        scenario.answerPicker(StubDocumentsProvider.treeUri("Projects"))
        compose.eventually { assertTrue("2 projetos" in compose.screenTexts()) }
        compose.click("Usar esta pasta")
        compose.eventually {
            val texts = compose.screenTexts()
            assertTrue("$texts", "Alfa" in texts && "2 fotos" in texts && "Beta" in texts && "0 fotos" in texts)
        }
        assertEquals(StubDocumentsProvider.treeUri("Projects").toString(), current().projectsTreeUri)
        // The first scan of a newly chosen folder leaves every project disabled, matching the
        // reconciler's rule for the initial scan.
        assertFalse(projects().values.any { it.enabled })
        // Takes the first toggle in tree order; the test checks only that exactly one project
        // became enabled, not which one.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.eventually { assertEquals(1, projects().values.count { it.enabled }) }
        // Gama appears only after the first scan, so the refresh treats it as new on a later scan,
        // and the check expects it enabled.
        project(root, "Gama")
        compose.click("Atualizar")
        compose.eventually { assertTrue(projects().getValue("Gama").enabled) }
    }

    @Test
    fun emptyFolderOffersUseAnywayAndAMissingOneNoConfirm() {
        // "Vazia" exists but is empty. "Nenhuma", picked later, is never created, so reading it
        // fails.
        File(storage(), "Vazia").mkdirs()
        val scenario = wizardAtFolderStep()
        scenario.answerPicker(StubDocumentsProvider.treeUri("Vazia"))
        var texts = compose.screenTexts()
        assertTrue("Não há projetos nesta pasta." in texts && "Usar mesmo assim" in texts)
        compose.click("Escolher outra")
        scenario.answerPicker(StubDocumentsProvider.treeUri("Nenhuma"))
        texts = compose.screenTexts()
        assertTrue("Não foi possível ler a pasta." in texts)
        // For an unreadable folder, neither "Usar esta pasta" nor "Usar mesmo assim" is offered.
        assertFalse(texts.any { it.startsWith("Usar") })
    }

    @Test
    fun detailShowsFileStatesOpensTheDriveFolderAndResendsAll() {
        readyWithProjects("P1")
        runBlocking {
            val id = app.database.projects().getAll().single().id
            app.projects.setEnabled(id, true)
            // The remote folder id F1 is what the detail's Drive button builds its link from
            // (checked below).
            app.database.projects().setRemote(id, "F1", "P1")
            // One file synced with an upload time and one in error with a message; the list
            // summary counts the single error and shows the last send.
            app.database.fileStates().upsertAll(
                listOf(
                    FileStateEntity(id, "config.job", 1, 1, FileStatus.SYNCED, "h", "r1", 1_000),
                    FileStateEntity(id, "surveydata.db", 1, 1, FileStatus.ERROR, lastError = "ocupada"),
                ),
            )
        }
        launch()
        compose.eventually {
            val texts = compose.screenTexts()
            assertTrue("$texts", "1 ficheiro com erro" in texts && texts.any { it.startsWith("Último envio: ") })
        }
        compose.click("P1")
        val texts = compose.screenTexts()
        // The detail marks error states with "Erro: " and synced ones with "Enviado em".
        assertTrue("$texts", "config.job" in texts && "Erro: ocupada" in texts && texts.any { it.startsWith("Enviado em") })
        compose.click("Abrir pasta na Drive")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://drive.google.com/drive/folders/F1", view.dataString)
        // "Reenviar tudo" is expected to enqueue the unique work "sync-now" and to reset every
        // file state to PENDING.
        compose.click("Reenviar tudo")
        compose.eventually {
            assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-now").get().isNotEmpty())
        }
        // Reads project id 1, which is the single project's id on the fresh database set up above.
        assertTrue(runBlocking { app.database.fileStates().getForProject(1) }.all { it.status == FileStatus.PENDING })
    }

    @Test
    fun logListsNewestFirstAndExportsToTheChosenDocument() {
        readyWithProjects("P1")
        runBlocking {
            // Inserted out of time order, so the order on screen shows sorting by timestamp,
            // newest first.
            listOf(1_000L to "primeiro", 3_000L to "terceiro", 2_000L to "segundo").forEach { (at, text) ->
                app.database.logs().insert(LogEntity(timestamp = at, level = "INFO", message = text))
            }
        }
        val scenario = launch()
        compose.click("Definições")
        compose.click("Abrir registo")
        // On screen each log line reads "<timestamp> [LEVEL] message".
        val lines = compose.screenTexts().filter { it.contains("[INFO]") }
        assertEquals(listOf("3000 [INFO] terceiro", "2000 [INFO] segundo", "1000 [INFO] primeiro"), lines)
        compose.click("Exportar")
        // The created document's uri stands for the file the user chose to save the export to.
        scenario.answerPicker(StubDocumentsProvider.createDocument("Projects", "registo.txt"))
        compose.eventually { assertTrue("Registo exportado." in compose.screenTexts()) }
        val exported = File(StubDocumentsProvider.baseDir, "Projects/registo.txt").readLines()
        assertEquals(3, exported.size)
        // Exported lines keep the newest-first order but write the level without brackets, so only
        // the endings are compared.
        assertTrue(exported[0].endsWith("INFO terceiro") && exported[2].endsWith("INFO primeiro"))
    }
}
