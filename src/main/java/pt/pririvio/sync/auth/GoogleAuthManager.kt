/*
 * Obtains Drive file-scope access tokens from the Google Identity authorization client, either
 * interactively or silently. The account chooser supplies an account name. authorize either
 * returns a token or returns a consent PendingIntent, and tokenFromConsent reads the token from
 * the data returned by that consent screen. backgroundTokens wraps silent authorization as a
 * TokenProvider that caches one token.
 */
package pt.pririvio.sync.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.ClearTokenRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import kotlinx.coroutines.tasks.await
import pt.pririvio.sync.destination.TokenProvider

/**
 * Wraps Google Identity authorization for Drive file scope.
 */
class GoogleAuthManager(context: Context) {
    private val client = Identity.getAuthorizationClient(context)

    fun chooseAccountIntent(current: String?, description: String): Intent {
        // A null current name opens the chooser with no account preselected.
        val selectedAccount = current?.let { Account(it, GOOGLE_ACCOUNT_TYPE) }
        return AccountManager.newChooseAccountIntent(
            selectedAccount,
            null,
            arrayOf(GOOGLE_ACCOUNT_TYPE),
            description,
            null,
            null,
            null,
        )
    }

    suspend fun authorize(accountName: String?): AuthOutcome {
        val request = AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope(DRIVE_FILE_SCOPE)))
            .apply {
                if (accountName != null) {
                    setAccount(Account(accountName, GOOGLE_ACCOUNT_TYPE))
                }
            }
            .build()

        val result = client.authorize(request).await()
        val consentIntent = result.pendingIntent
        // Consent takes precedence, but only when the result also carries a PendingIntent.
        // Otherwise a null token throws IllegalStateException.
        if (result.hasResolution() && consentIntent != null) {
            return AuthOutcome.NeedsConsent(consentIntent)
        }
        return AuthOutcome.Authorized(result.accessToken ?: error("Authorization without token"))
    }

    fun tokenFromConsent(data: Intent?): String =
        client.getAuthorizationResultFromIntent(data).accessToken ?: error("Consent without token")

    suspend fun clearCurrentToken(accountName: String?) {
        // Authorization is repeated only to learn the current token. If consent is needed there is
        // no token, so nothing is cleared.
        val outcome = authorize(accountName)
        if (outcome is AuthOutcome.Authorized) {
            client.clearToken(
                ClearTokenRequest.builder()
                    .setToken(outcome.accessToken)
                    .build(),
            ).await()
        }
    }

    fun backgroundTokens(accountName: String?): TokenProvider = object : TokenProvider {
        // Null until the first token() or refresh() call stores a token.
        private var current: String? = null

        override suspend fun token(): String = current ?: silentToken().also { current = it }

        override suspend fun refresh(): String {
            // Clearing the cached token first keeps the next authorize call from handing back the
            // same token.
            current?.let { client.clearToken(ClearTokenRequest.builder().setToken(it).build()).await() }
            return silentToken().also { current = it }
        }

        // Silent use cannot show consent, so NeedsConsent becomes AuthRequiredException.
        private suspend fun silentToken(): String = when (val outcome = authorize(accountName)) {
            is AuthOutcome.Authorized -> outcome.accessToken
            is AuthOutcome.NeedsConsent -> throw AuthRequiredException()
        }
    }

    private companion object {
        const val GOOGLE_ACCOUNT_TYPE = "com.google"
        const val DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file"
    }
}
