/*
 * Field mode and background sync: the list's field-mode action starts the foreground service
 * (the test plays the system's part in starting and stopping it), which raises the running flag,
 * shows its notification and runs passes that stop at the licence gate; the background worker
 * and the periodic schedule stay behind the same gate.
 */
package pt.pririvio.sync

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pt.pririvio.sync.sync.FieldModeService
import pt.pririvio.sync.sync.SyncWorker

/**
 * Each test runs against the same in-process application object, so the settings, WorkManager and
 * view-model state are reset before every test by the method below.
 */
@RunWith(AndroidJUnit4::class)
class FieldModeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    /**
     * A getter rather than a stored value, so the notification manager's shadow is looked up again
     * on every read.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun fieldModeRunsAsAForegroundServiceUntilStopped() {
        // One project, a signed-in account and consent, but no activation key: any sync pass the
        // service runs stops at the licence gate without sending.
        readyWithProjects("P1")
        val model = launch().model()
        model.toggleFieldMode()
        // Robolectric only records a startService call and does not run the service, so the
        // recorded intent is taken here and used to build the service as the system would.
        val start = shadowOf(app).nextStartedService
        assertEquals(FieldModeService::class.java.name, start.component!!.className)
        // create() then startCommand(0, 1) drive onCreate and onStartCommand; the controller is
        // kept so that destroy() can be called after the stop request.
        val service = Robolectric.buildService(FieldModeService::class.java, start).create().startCommand(0, 1)
        compose.settle()
        assertTrue(app.fieldModeRunning.value)
        // single() fails the test if the service posted no notification or more than one.
        val shown = shadowOf(notifications.allNotifications.single()).contentText.toString()
        assertEquals("Modo de campo: envio a cada 60 s", shown)
        compose.eventually {
            val texts = compose.screenTexts()
            assertTrue("Modo de campo ativo: a cada 60 s" in texts && "Parar modo de campo" in texts)
        }
        // The second toggle only records a stop request; the running flag and the notification are
        // checked after destroy(), which plays the system's part in stopping the service.
        model.toggleFieldMode()
        assertEquals(FieldModeService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        compose.settle()
        assertFalse(app.fieldModeRunning.value)
        assertTrue(notifications.allNotifications.isEmpty())
        compose.eventually { assertTrue("Iniciar modo de campo" in compose.screenTexts()) }
    }

    @Test
    fun backgroundSyncAndItsScheduleStayBehindTheLicence() {
        readyWithProjects("P1")
        // The periodic work is scheduled before launch, so the check below expects the app on
        // start to leave every unit of it finished; an empty list of work also passes all().
        SyncWorker.schedulePeriodic(app, true)
        launch()
        compose.eventually {
            val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-periodic").get()
            assertTrue(periodic.all { it.state.isFinished })
        }
        // The worker is called directly, outside WorkManager, and reports success while leaving
        // project 1 with no file states: nothing was scanned or sent.
        val worker = TestListenableWorkerBuilder<SyncWorker>(app).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertTrue(runBlocking { app.database.fileStates().getForProject(1) }.isEmpty())
    }
}
