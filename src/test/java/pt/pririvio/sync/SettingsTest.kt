/*
 * The settings screen (⚙ on the list) and the help screen (? on every page).
 */
package pt.pririvio.sync

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pt.pririvio.sync.i18n.AppLanguage
import pt.pririvio.sync.i18n.LanguageStore

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    /**
     * Goes back through the activity's dispatcher, then settles so the previous screen shows.
     */
    private fun ActivityScenario<MainActivity>.back() {
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.settle()
    }

    @Test
    fun settingsChangeWhatTheAppKeeps() {
        readyWithProjects("P1")
        val scenario = launch()
        compose.click("Definições")
        // Each switch is clicked once from its starting state; the saved values false, true, false
        // expected below show the starting states were true, false, true.
        compose.click("Usar dados móveis")
        compose.click("Fotos só por Wi-Fi")
        compose.click("Enviar projetos novos")
        compose.click("120 s")
        // The only editable text node on this screen is the Drive root folder name.
        compose.onNode(hasSetTextAction()).performTextReplacement("Arquivo")
        compose.click("Guardar")
        compose.eventually {
            val s = current()
            assertEquals(listOf(false, true, false, 120, "Arquivo"), listOf(s.useMobileData, s.photosOnlyOnWifi, s.autoSyncNewProjects, s.fieldIntervalSeconds, s.driveRootName))
        }
        // Cancelling the sign-out confirmation must leave the account connected.
        compose.click("Terminar sessão")
        compose.click("Cancelar")
        assertTrue(current().accountConnected)
        compose.click("Mudar de pasta")
        // Only the launched intent's action is checked; the folder picker is never answered.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(scenario.activity()).nextStartedActivityForResult.intent.action)
        compose.click("Abrir registo")
        // The log is empty because freshApp ran and nothing has been logged since.
        compose.eventually { assertTrue("O registo está vazio." in compose.screenTexts()) }
        // Two backs lead from the log to settings and then to the list.
        scenario.back()
        scenario.back()
        compose.eventually { assertTrue("Sincronizar agora" in compose.screenTexts()) }
        compose.click("Definições")
        // The choice is stored through LanguageStore and the screen is redrawn in English.
        compose.click("English")
        assertEquals(AppLanguage.ENGLISH, LanguageStore.current(app))
        compose.eventually { assertTrue("Settings" in compose.screenTexts()) }
    }

    @Test
    fun helpOpensFromTheListAndItsLinksGoOut() {
        readyWithProjects("P1")
        val scenario = launch()
        compose.click("Ajuda")
        // The help text is compared with its string resource, so the test does not depend on its
        // wording.
        compose.eventually { assertTrue(app.getString(R.string.help_body) in compose.screenTexts()) }
        compose.click("Termos de uso")
        // The terms link opens an outside activity whose data is the terms address.
        assertEquals("https://portal.example/termos", shadowOf(app).nextStartedActivity.dataString)
        scenario.back()
        compose.eventually { assertTrue("Sincronizar agora" in compose.screenTexts()) }
    }
}
