/*
 * AppRoot joined to the list screen: for a user past the wizard with no licence, no account and
 * a folder whose permission is gone, the list shows each banner and keeps sending shut.
 */
package pt.pririvio.sync

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProjectListTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun fresh() = freshApp()

    @Test
    fun listShowsTheBannersForItsState() {
        setUp(account = null)
        launch()
        val texts = compose.screenTexts()
        listOf(
            "A app não está ativada: os envios estão parados.", "Ativar",
            "É preciso voltar a ligar a conta Google.", "Ligar conta",
            "A pasta dos projetos não está acessível.", "Escolher pasta",
            "Atualizar", "Ajuda", "Definições",
        ).forEach { assertTrue("$it in $texts", it in texts) }
        compose.onNodeWithText("Sincronizar agora").assertIsNotEnabled()
    }
}
