package pt.pririvio.sync.auth

import android.app.PendingIntent

/** Result of attempting to obtain an access token. */
sealed interface AuthOutcome {
    /** A token is ready to use. */
    data class Authorized(val accessToken: String) : AuthOutcome

    /** User consent is needed before a token can be issued. */
    data class NeedsConsent(val pendingIntent: PendingIntent) : AuthOutcome
}
