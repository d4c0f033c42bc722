/*
 * Starts sign-in, then either finishes it or hands back a consent request.
 */
package pt.pririvio.sync.ui

import pt.pririvio.sync.auth.AuthOutcome

/** Authorizes [account], asking for consent when it is still needed. */
internal suspend fun AppViewModel.signInWith(account: String) {
    // Set even if authorize throws, because it comes before that call.
    chosenAccount = account
    when (val result = app.auth.authorize(account)) {
        is AuthOutcome.Authorized -> completeSignIn(account)
        is AuthOutcome.NeedsConsent -> consentRequest = result.pendingIntent
    }
}
