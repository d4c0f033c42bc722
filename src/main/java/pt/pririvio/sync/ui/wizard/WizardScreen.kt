/*
 * Renders the first-run wizard as one page that shows exactly one step, chosen from progress flags
 * the caller passes in. The caller owns all state: each step reports through a callback, and the
 * page only moves on when it is recomposed with updated flags. A when chain checks the steps in
 * order, so the first unfinished one wins, and the step count changes with whether activation is
 * asked. The private helpers draw the step counter and a title, body and full-width action button.
 */
package pt.pririvio.sync.ui.wizard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import pt.pririvio.sync.R
import pt.pririvio.sync.i18n.AppLanguage
import pt.pririvio.sync.ui.LanguagePicker
import pt.pririvio.sync.ui.onboarding.ActivationContent
import pt.pririvio.sync.ui.onboarding.OnboardingPage
import pt.pririvio.sync.ui.onboarding.TermsContent

/**
 * First-run guide. Only the first missing step is shown:
 * language and welcome, terms to accept, then — when [askActivation] is set —
 * activation, followed by an account and a folder.
 */
@Suppress("LongParameterList", "LongMethod")
@Composable
fun WizardScreen(
    language: AppLanguage,
    onLanguage: (AppLanguage) -> Unit,
    welcomeSeen: Boolean,
    termsAccepted: Boolean,
    askActivation: Boolean,
    activationStepDone: Boolean,
    activationError: Boolean,
    accountConnected: Boolean,
    busy: Boolean,
    authMessage: String?,
    onWelcomeDone: () -> Unit,
    onAcceptTerms: () -> Unit,
    onActivate: (String) -> Unit,
    onSkipActivation: () -> Unit,
    onConnectAccount: () -> Unit,
    onChooseFolder: () -> Unit,
    onHelp: () -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // With activation the steps are welcome, terms, activation, account and folder, so 5; without
    // it, 4.
    val total = if (askActivation) 5 else 4
    // The folder step is always accountStep + 1, so it ends on the last number: 5 of 5 or 4 of 4.
    val accountStep = if (askActivation) 4 else 3

    OnboardingPage(onHelp = onHelp) {
        when {
            // If terms are already accepted, welcome is skipped even when welcomeSeen is false.
            !welcomeSeen && !termsAccepted -> {
                StepLabel(1, total)
                LanguagePicker(language, onLanguage)
                Step(
                    R.string.wizard_welcome_title,
                    R.string.wizard_welcome_body,
                    R.string.wizard_next,
                    enabled = true,
                    onAction = onWelcomeDone,
                )
            }
            !termsAccepted -> {
                StepLabel(2, total)
                TermsContent(onAccept = onAcceptTerms, onOpen = onOpenUrl)
            }
            // Without askActivation this branch never matches, and activationStepDone is ignored.
            askActivation && !activationStepDone -> {
                StepLabel(3, total)
                ActivationContent(
                    error = activationError,
                    onSubmit = onActivate,
                    onSkip = onSkipActivation,
                )
            }
            !accountConnected -> {
                StepLabel(accountStep, total)
                // Disabled while busy, so sign-in can't be started again during a running
                // operation.
                Step(
                    R.string.wizard_account_title,
                    R.string.wizard_account_body,
                    R.string.action_sign_in,
                    enabled = !busy,
                    onAction = onConnectAccount,
                )
                // Shown only when the caller supplies a message, under the sign-in button.
                authMessage?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            else -> {
                // Reached only when terms are accepted, activation is done or not asked, and the
                // account is connected.
                StepLabel(accountStep + 1, total)
                Text(
                    stringResource(R.string.account_connected),
                    color = MaterialTheme.colorScheme.tertiary,
                )
                Step(
                    R.string.wizard_folder_title,
                    R.string.wizard_folder_body,
                    R.string.action_choose_folder,
                    enabled = !busy,
                    onAction = onChooseFolder,
                )
            }
        }

        // Drawn after whichever branch ran, so every step can show progress.
        if (busy) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Formats the wizard_step resource with step and total as its two arguments.
 */
@Composable
private fun StepLabel(step: Int, total: Int) {
    Text(
        stringResource(R.string.wizard_step, step, total),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * The title, body and action parameters are string resource ids, not text.
 */
@Composable
private fun Step(
    title: Int,
    body: Int,
    action: Int,
    enabled: Boolean,
    onAction: () -> Unit,
) {
    Text(stringResource(title), style = MaterialTheme.typography.headlineSmall)
    Text(stringResource(body))
    Button(
        onClick = onAction,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(action)) }
}
