/*
 * The onboarding pieces: the page frame the wizard draws into (brand title, help button and a
 * scrolling column), the terms and activation contents the wizard and the stand-alone screens
 * share, and TermsScreen and ActivationScreen. Button and field labels are the shared instances
 * in OnboardingLabels. Nothing here keeps state beyond the typed code.
 */
package pt.pririvio.sync.ui.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import pt.pririvio.sync.R
import pt.pririvio.sync.ui.BrandTitle
import pt.pririvio.sync.ui.LegalLinks
import pt.pririvio.sync.ui.ScrollPage
import pt.pririvio.sync.ui.onboarding.OnboardingLabels as Labels

/** Moldura das páginas de introdução: marca, botão de ajuda e coluna com scroll. */
@Composable
fun OnboardingPage(onHelp: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ScrollPage {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BrandTitle()
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onHelp, content = Labels.helpLabel)
        }
        content()
    }
}

/** Os Termos a aceitar, com as ligações para os documentos legais. */
@Composable
fun TermsContent(onAccept: () -> Unit, onOpen: (String) -> Unit) {
    Text(stringResource(R.string.terms_title), style = MaterialTheme.typography.headlineSmall)
    Text(stringResource(R.string.terms_body))
    LegalLinks(onOpen, includeHelp = false)
    Button(onClick = onAccept, modifier = Modifier.fillMaxWidth(), content = Labels.acceptLabel)
}

/** Campo do código de ativação, com ativar e "mais tarde". */
@Composable
fun ActivationContent(error: Boolean, onSubmit: (String) -> Unit, onSkip: () -> Unit) {
    var code by rememberSaveable { mutableStateOf("") }
    OutlinedTextField(
        value = code,
        onValueChange = { code = it },
        label = Labels.activationLabelText,
        placeholder = Labels.activationCodeExample,
        isError = error,
        supportingText = if (error) Labels.activationInvalidText else null,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Button(onClick = { onSubmit(code) }, modifier = Modifier.fillMaxWidth(), content = Labels.activateLabel)
    TextButton(onClick = onSkip, content = Labels.laterLabel)
}

/** Termos numa página própria, quando a versão aceite ficou para trás. */
@Composable
fun TermsScreen(onAccept: () -> Unit, onOpenUrl: (String) -> Unit, onOpenHelp: () -> Unit) {
    OnboardingPage(onHelp = onOpenHelp) {
        TermsContent(onAccept = onAccept, onOpen = onOpenUrl)
    }
}

/** Ativação aberta da lista ou das Definições; "mais tarde" volta atrás. */
@Composable
fun ActivationScreen(error: Boolean, onActivate: (String) -> Unit, onBack: () -> Unit) {
    ScrollPage {
        TextButton(onClick = onBack, content = Labels.backLabel)
        ActivationContent(error = error, onSubmit = onActivate, onSkip = onBack)
    }
}
