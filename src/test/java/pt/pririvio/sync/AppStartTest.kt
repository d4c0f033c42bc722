/*
 * The start and the language: Robolectric launches MainActivity under the real PririVioApp and
 * the first screen's texts are printed (the README's start command runs this class alone).
 */
package pt.pririvio.sync

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Launches MainActivity under Robolectric after freshApp and reads the visible texts. It checks
 * the wizard's first step, checks that a chosen language outlasts a relaunch, and checks that both
 * string files declare the same names.
 */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    @Test
    fun startShowsTheWizardFirstStep() {
        launch()
        val texts = compose.screenTexts()
        println(texts.joinToString("\n", prefix = "--- first screen ---\n"))
        listOf("PririVio Sync", "Passo 1 de 5", "Idioma", "Português", "English", "Bem-vindo", "Seguinte")
            .forEach { assertTrue("$it in $texts", it in texts) }
    }

    @Test
    fun englishChosenInTheWizardRecreatesTheScreenAndStays() {
        // use closes the first scenario at the end of the block. The second launch then shows that
        // the English choice was kept.
        launch().use {
            compose.click("English")
            compose.eventually { assertTrue("Step 1 of 5" in compose.screenTexts()) }
        }
        launch()
        val texts = compose.screenTexts()
        assertTrue("Welcome" in texts && "Next" in texts)
    }

    @Test
    fun everyStringHasBothLanguages() {
        // Collects the name attribute of every string and plurals entry. The path is relative to
        // the test's working directory.
        fun names(folder: String) = Regex("""<(string|plurals) name="([^"]+)"""")
            .findAll(File("src/main/res/$folder/strings.xml").readText()).map { it.groupValues[2] }.toSet()
        // Comparing sets ignores order and repeats, so only a name missing from one language
        // fails.
        assertEquals(names("values"), names("values-en"))
    }
}
