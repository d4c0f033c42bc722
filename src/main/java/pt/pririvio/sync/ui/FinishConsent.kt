/*
 * Finishes sign-in after the consent step that signInWith requested.
 */
package pt.pririvio.sync.ui

import androidx.activity.result.ActivityResult

/** Completes a sign-in after the consent intent returned. */
internal suspend fun AppViewModel.finishConsent(
    account: String,
    result: ActivityResult,
) {
    // Runs first, and if it throws, completeSignIn is skipped.
    app.auth.tokenFromConsent(result.data)
    completeSignIn(account)
}
