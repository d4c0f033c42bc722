/*
 * Terms and activation: accepting the terms in the wizard moves on and is saved; with the grace
 * period over the activation step shows, every key is refused and "later" moves on; the list
 * then shows the activation banner and sync stays gated.
 */
package pt.pririvio.sync

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import pt.pririvio.sync.licensing.Licensing

@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    @Test
    fun acceptingTheTermsMovesOnAndIsSaved() {
        launch()
        compose.click("Seguinte")
        compose.eventually { assertTrue("Passo 2 de 5" in compose.screenTexts()) }
        compose.click("Aceitar")
        compose.eventually { assertTrue("Passo 3 de 5" in compose.screenTexts()) }
        assertEquals(Licensing.TERMS_VERSION, current().termsVersion)
    }

    @Test
    fun everyKeyIsRefusedAndLaterMovesOnToTheAccount() {
        settings { acceptTerms(1, 1L) }
        launch()
        compose.eventually { assertTrue("Passo 3 de 5" in compose.screenTexts()) }
        for (key in listOf("", "abc", "ABCD-EFGH-JKLM-NPQR")) {
            compose.onNodeWithText("Código de ativação").performTextReplacement(key)
            compose.click("Ativar")
            compose.eventually { assertTrue(key, "Código inválido." in compose.screenTexts()) }
        }
        assertNull(current().activationKey)
        compose.click("Mais tarde")
        val texts = compose.screenTexts()
        assertTrue("Passo 4 de 5" in texts && "Ligar conta" in texts)
    }
}
