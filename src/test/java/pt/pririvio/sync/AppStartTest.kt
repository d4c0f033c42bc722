/*
 * The start: Robolectric launches MainActivity under the real PririVioApp and the first screen's
 * texts are printed (the README's start command runs this class alone).
 */
package pt.pririvio.sync

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheWizardFirstStep() {
        val texts = compose.screenTexts()
        println(texts.joinToString("\n", prefix = "--- first screen ---\n"))
        listOf("PririVio Sync", "Passo 1 de 5", "Idioma", "Português", "English", "Bem-vindo", "Seguinte")
            .forEach { assertTrue("$it in $texts", it in texts) }
    }
}
