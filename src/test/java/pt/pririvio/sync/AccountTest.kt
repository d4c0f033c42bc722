/*
 * The Google account: connect from the wizard through the chooser and the consent screen (the
 * test plays the system's part), a cancelled chooser, a different account forgetting the upload
 * records, and sign-out from settings behind its confirmation.
 */
package pt.pririvio.sync

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.google.android.gms.auth.api.identity.AuthorizationClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.FileStatus
import pt.pririvio.sync.data.ProjectEntity
import pt.pririvio.sync.data.RemoteIdEntity
import pt.pririvio.sync.sync.SyncWorker

/**
 * Drives the account flows through the launched activity and its model, standing in for the system
 * by feeding chooser and consent results back by hand. Each test starts from freshApp and then
 * checks the visible texts, the stored settings, the database and WorkManager. The chooser result
 * always comes before the consent result, in the same order the app asks for them.
 */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    /**
     * Builds the answer the account chooser would return, with the chosen name under
     * AccountManager.KEY_ACCOUNT_NAME.
     */
    private fun chosen(account: String) = Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account)

    /** What the consent screen answers when the user allows [account]. */
    private fun consent(account: String) = Intent().putExtra(AuthorizationClient.EXTRA_ACCOUNT, account)

    @Test
    fun accountConnectsThroughChooserAndConsent() {
        // Terms are marked as accepted beforehand, so the launch opens past the terms step.
        settings { acceptTerms(1, 1L) }
        val scenario = launch()
        compose.click("Mais tarde")
        compose.click("Ligar conta")
        // The Robolectric shadow records the activity's started intents. The chooser's intent is
        // taken from it and answered with a chosen account.
        val activity = shadowOf(scenario.activity())
        val chooser = activity.nextStartedActivityForResult.intent
        activity.receiveResult(chooser, Activity.RESULT_OK, chosen("marta@example.com"))
        // After an account is chosen, the test waits for an intent-sender request, which it treats
        // as the consent screen being opened.
        compose.eventually { assertNotNull(activity.lastIntentSenderRequest) }
        // The consent result goes straight to the model rather than through the shadow.
        scenario.model().onConsentResult(ActivityResult(Activity.RESULT_OK, consent("marta@example.com")))
        compose.eventually {
            val texts = compose.screenTexts()
            // The screen's texts are put in the failure message, so a failed wait shows what was
            // actually on screen.
            assertTrue("$texts", "Conta ligada" in texts && "Passo 5 de 5" in texts)
        }
        assertEquals("marta@example.com", current().accountName)
        // Consent must also leave a background token available for that same account.
        assertNotNull(runBlocking { app.auth.backgroundTokens("marta@example.com").token() })
    }

    @Test
    fun cancelledChooserOrConsentShowsTheCancelMessage() {
        settings { acceptTerms(1, 1L) }
        val scenario = launch()
        compose.click("Mais tarde")
        val model = scenario.model()
        // A cancelled chooser carries no data, and the model must still show the cancel message.
        model.onAccountChosen(ActivityResult(Activity.RESULT_CANCELED, null))
        compose.eventually { assertTrue("Ligação à conta cancelada." in compose.screenTexts()) }
        model.onAccountChosen(ActivityResult(Activity.RESULT_OK, chosen("rui@example.com")))
        // Lets the chosen account be handled before the consent answer arrives, so that cancelling
        // consent is tested on its own.
        compose.settle()
        model.onConsentResult(ActivityResult(Activity.RESULT_CANCELED, null))
        compose.eventually { assertTrue("Ligação à conta cancelada." in compose.screenTexts()) }
        assertFalse(current().accountConnected)
    }

    @Test
    fun differentAccountForgetsTheUploadRecords() {
        // Starts with one account already connected, then plants one synced file record with a
        // remote id and a remembered root folder id.
        setUp(account = "ana@example.com")
        val db = app.database
        runBlocking {
            db.projects().upsertAll(listOf(ProjectEntity(localName = "P", documentId = "primary:Projects/P", enabled = true)))
            val id = db.projects().getAll().single().id
            db.fileStates().upsert(FileStateEntity(id, "config.job", 1, 1, FileStatus.SYNCED, "h", "remote-1", 5))
            db.remoteIds().put(RemoteIdEntity("root", "folder-1"))
        }
        val scenario = launch()
        val model = scenario.model()
        model.onAccountChosen(ActivityResult(Activity.RESULT_OK, chosen("ines@example.com")))
        compose.settle()
        // Consenting for a different address is what must reset the records below.
        model.onConsentResult(ActivityResult(Activity.RESULT_OK, consent("ines@example.com")))
        compose.eventually {
            runBlocking {
                // The file must be back to pending with no remote id, and the root id must be
                // gone, so that everything is uploaded again under the new account.
                val state = db.fileStates().getForProject(db.projects().getAll().single().id).single()
                assertEquals(FileStatus.PENDING, state.status)
                assertNull(state.remoteFileId)
                assertNull(db.remoteIds().get("root"))
            }
        }
        assertEquals("ines@example.com", current().accountName)
    }

    @Test
    fun signOutFromSettingsAsksThenClearsTokenAndWork() {
        setUp(account = "joao@example.com")
        // A token is obtained through consent first, so the test can show that sign-out replaces
        // it.
        runBlocking { app.auth.tokenFromConsent(consent("joao@example.com")) }
        val before = runBlocking { app.auth.backgroundTokens("joao@example.com").token() }
        // Periodic work is scheduled before sign-out, so the test can check afterwards that it was
        // stopped.
        SyncWorker.schedulePeriodic(app, true)
        launch()
        compose.click("Definições")
        compose.click("Terminar sessão")
        compose.eventually { assertTrue("Terminar sessão?" in compose.screenTexts()) }
        // Index 1 picks the second node with this text, which is the dialog's confirm button. The
        // first is the settings button that opened the dialog.
        compose.click("Terminar sessão", 1)
        compose.eventually { assertTrue("Ligar conta" in compose.screenTexts()) }
        assertFalse(current().accountConnected)
        assertNotEquals(before, runBlocking { app.auth.backgroundTokens("joao@example.com").token() })
        // Every entry of the unique work named "sync-periodic" must have reached a finished state
        // after sign-out.
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-periodic").get()
        assertTrue(periodic.all { it.state.isFinished })
    }
}
