/*
 * Helpers the tests share: a fresh app state, the storage stand-in over a temporary folder,
 * survey projects written into it, the app launched from its start, and the texts on screen.
 */
package pt.pririvio.sync

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.auth.api.identity.AuthorizationClient
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pt.pririvio.sync.data.SettingsRepository
import pt.pririvio.sync.ui.AppViewModel
import stubs.StubDocumentsProvider

val app: PririVioApp get() = ApplicationProvider.getApplicationContext()

/**
 * Empties what outlives one test in this process: the settings store, WorkManager and the view
 * model factory that keeps the first test's application.
 */
fun freshApp() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    runBlocking { app.settingsStore.edit { it.clear() } }
}

fun settings(block: suspend SettingsRepository.() -> Unit) = runBlocking { app.settings.block() }

fun current() = runBlocking { app.settings.current() }

/** The settings of a user past the wizard with terms accepted, signed in as [account]. */
fun setUp(account: String? = "ana@example.com", tree: String = StubDocumentsProvider.treeUri("Projects").toString()) =
    settings {
        acceptTerms(1, 1L)
        account?.let { setSignedIn(it) }
        setProjectsTree(tree)
    }

/** Serves a new temporary folder as the phone's storage; returns the folder. */
fun storage(): File {
    val dir = Files.createTempDirectory("storage").toFile()
    StubDocumentsProvider.baseDir = dir
    Robolectric.setupContentProvider(StubDocumentsProvider::class.java, StubDocumentsProvider.AUTHORITY)
    return dir
}

/** A survey project: a real surveydata.db, config.job, Data/a.rw5 and [photos] photos in Images. */
fun project(parent: File, name: String, photos: Int = 0): File {
    val dir = File(parent, name).apply { mkdirs() }
    SQLiteDatabase.openOrCreateDatabase(File(dir, "surveydata.db"), null).use {
        it.execSQL("CREATE TABLE points(id INTEGER PRIMARY KEY, name TEXT)")
        it.execSQL("INSERT INTO points(name) VALUES ('P1')")
    }
    File(dir, "surveydata.db-journal").delete()
    File(dir, "config.job").writeText("job $name")
    File(dir, "Data").mkdirs()
    File(dir, "Data/a.rw5").writeText("rw5 $name")
    if (photos > 0) File(dir, "Images").mkdirs()
    repeat(photos) { File(dir, "Images/p$it.jpg").writeBytes(ByteArray(64) { b -> (b + it).toByte() }) }
    return dir
}

/**
 * A user past the wizard, signed in as [account] with the consent given, whose projects folder
 * Projects in the storage stand-in holds [names] (the first with two photos) and was scanned.
 */
fun readyWithProjects(vararg names: String, account: String = "ana@example.com"): File {
    val root = File(storage(), "Projects")
    names.forEachIndexed { i, name -> project(root, name, photos = if (i == 0) 2 else 0) }
    val tree = StubDocumentsProvider.treeUri("Projects")
    setUp(account, tree.toString())
    app.auth.tokenFromConsent(Intent().putExtra(AuthorizationClient.EXTRA_ACCOUNT, account))
    app.projects.takeReadPermission(tree)
    runBlocking { app.projects.refresh() }
    return root
}

/** MainActivity launched as the system launches it. */
fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ActivityScenario<MainActivity>.model(): AppViewModel {
    var model: AppViewModel? = null
    onActivity { model = ViewModelProvider(it)[AppViewModel::class.java] }
    return model!!
}

fun ActivityScenario<MainActivity>.activity(): MainActivity {
    var activity: MainActivity? = null
    onActivity { activity = it }
    return activity!!
}

/** Lets the main looper and the background work settle. */
fun ComposeTestRule.settle() {
    repeat(3) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
        waitForIdle()
    }
}

/** Retries [check] while the app settles, for up to five seconds. */
fun ComposeTestRule.eventually(check: () -> Unit) {
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        settle()
        try {
            return check()
        } catch (e: AssertionError) {
            if (System.currentTimeMillis() > end) throw e
        }
    }
}

/** Clicks the node showing [text] (through its click action, so wherever it is scrolled). */
fun ComposeTestRule.click(text: String, index: Int = 0) {
    onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)
    settle()
}

/** Every text on screen, in tree order. */
fun ComposeTestRule.screenTexts(): List<String> {
    settle()
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
