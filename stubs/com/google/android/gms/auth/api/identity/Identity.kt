/*
 * STAND-IN for Google sign-in (play-services-auth's com.google.android.gms.auth.api.identity),
 * which can't be had here: only the members GoogleAuthManager calls. An account's first authorize
 * asks for consent through a PendingIntent; the consent screen's answer (the intent it returns)
 * read by getAuthorizationResultFromIntent grants it and issues a token, and later authorize calls
 * for that account hand out the same token until clearToken forgets it. State lives in this
 * process only.
 */
package com.google.android.gms.auth.api.identity

import android.accounts.Account
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object Identity {
    @JvmStatic
    fun getAuthorizationClient(context: Context): AuthorizationClient = AuthorizationClient(context.applicationContext)
}

class AuthorizationRequest private constructor(val requestedScopes: List<Scope>, val account: Account?) {
    class Builder {
        private var scopes: List<Scope> = emptyList()
        private var account: Account? = null

        fun setRequestedScopes(scopes: List<Scope>) = apply { this.scopes = scopes }

        fun setAccount(account: Account) = apply { this.account = account }

        fun build() = AuthorizationRequest(scopes, account)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class AuthorizationResult(val accessToken: String?, val pendingIntent: PendingIntent?) {
    fun hasResolution(): Boolean = pendingIntent != null
}

class ClearTokenRequest private constructor(val token: String) {
    class Builder {
        private var token: String? = null

        fun setToken(token: String) = apply { this.token = token }

        fun build() = ClearTokenRequest(checkNotNull(token))
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class AuthorizationClient internal constructor(private val context: Context) {

    fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
        val account = request.account?.name
        if (account == null || account !in consented) {
            val consent = Intent(ACTION_CONSENT).setPackage(context.packageName).putExtra(EXTRA_ACCOUNT, account)
            val pending = PendingIntent.getActivity(context, 0, consent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            return Tasks.forResult(AuthorizationResult(null, pending))
        }
        return Tasks.forResult(AuthorizationResult(tokenFor(account), null))
    }

    /** The answer of the consent screen; without its account the consent counts as refused. */
    fun getAuthorizationResultFromIntent(data: Intent?): AuthorizationResult {
        val account = data?.getStringExtra(EXTRA_ACCOUNT) ?: throw ApiException(Status.RESULT_CANCELED)
        consented += account
        return AuthorizationResult(tokenFor(account), null)
    }

    fun clearToken(request: ClearTokenRequest): Task<Void?> {
        tokens.values.remove(request.token)
        return Tasks.forResult(null)
    }

    private fun tokenFor(account: String): String = tokens.getOrPut(account) { UUID.randomUUID().toString() }

    companion object {
        const val ACTION_CONSENT = "com.google.android.gms.auth.api.identity.CONSENT"
        const val EXTRA_ACCOUNT = "account"

        private val consented = mutableSetOf<String>()
        private val tokens = mutableMapOf<String, String>()
    }
}
