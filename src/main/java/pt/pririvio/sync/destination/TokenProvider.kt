/*
 * Supplies the bearer token for Drive requests, and a fresh one when the old one is refused.
 */
package pt.pririvio.sync.destination

interface TokenProvider {
    /** The current access token. */
    suspend fun token(): String

    /** Drops the current token and returns a new one. */
    suspend fun refresh(): String
}
