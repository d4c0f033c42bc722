/*
 * Decides whether the app may send: the terms must be accepted and either an activated key is
 * stored or the grace period is still running. A key is activated only when its SHA-256 digest
 * is one of the issued keys' digests; this build holds none, so every key is refused. The grace
 * period ended before this version was released, and a clock set back before that release date
 * doesn't reopen it.
 */
package pt.pririvio.sync.licensing

import java.security.MessageDigest
import java.time.LocalDate
import pt.pririvio.sync.data.Settings

object Licensing {
    /** Versão dos Termos que acceptTerms grava. */
    const val TERMS_VERSION = 1

    /** Último dia do período de utilização sem código. */
    val GRACE_END: LocalDate = LocalDate.of(2025, 12, 31)

    /** Data desta versão: um relógio anterior conta como esta data. */
    private val RELEASED: LocalDate = LocalDate.of(2026, 11, 2)

    /** SHA-256 (hex) das chaves emitidas. Nenhuma chave foi emitida para esta compilação. */
    private val ISSUED_KEY_DIGESTS: Set<String> = emptySet()

    fun isActivated(key: String?): Boolean {
        val normalized = key?.let(ActivationKey::normalize) ?: return false
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(normalized.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return digest in ISSUED_KEY_DIGESTS
    }

    fun inGracePeriod(): Boolean = !maxOf(LocalDate.now(), RELEASED).isAfter(GRACE_END)

    fun termsAccepted(settings: Settings): Boolean = settings.termsVersion >= TERMS_VERSION

    fun maySend(settings: Settings): Boolean =
        termsAccepted(settings) && (isActivated(settings.activationKey) || inGracePeriod())
}
